/*
 * Converts between raw concatenated byte layouts carried as Base64 and their DER encodings, for
 * both two-integer signatures and four-part encrypted data. The public encoders decode Base64, cut
 * fixed 32-byte fields, wrap each one with a private createBlock helper and wrap the result in an
 * outer SEQUENCE. The decoders walk a ByteBuffer with getBlock, which consumes one
 * tag-length-value element per call, and right-align each field back into a 32-byte slot.
 * checkRange guards every slice of the input, so malformed data ends in IllegalArgumentException
 * instead of an array index error.
 */
package com.welbera.util;

import com.welbera.proto.Util;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 国密SM2签名与加密数据在Base64裸格式与DER编码格式之间的转换工具
 */
public class SYMUtil {
    public final static String KT_SIGN = "000";
    public final static String KT_ENCRYPT = "001";

    /**
     * Left-pads userId with zeros to 16 characters, keeping only the last 16 when it is longer,
     * then appends keyType and keyIndex; for example userId "42", KT_SIGN and "01" give
     * "0000000000000042" + "000" + "01".
     */
    public static String genPrivateKeyMark(String userId, String keyType,
                                            String keyIndex) {
        String tmp = "0000000000000000" + userId;
        tmp = tmp.substring(tmp.length() - 16, tmp.length());
        return tmp + keyType + keyIndex;
    }

    /**
     * Expects the decoded bytes to be laid out as C1 x (32) | C1 y (32) | C3 (32) | C2 (the rest,
     * possibly empty) and emits SEQUENCE { INTEGER x, INTEGER y, OCTET STRING C3, OCTET STRING C2
     * }; input shorter than 96 bytes throws IllegalArgumentException.
     */
    public static byte[] base64EnData2DerEnData(String enData) {
        byte[] tmp = Util.decodeBase64(enData);
        checkRange(tmp, 0, 96);
        byte[] c1x = new byte[32];
        byte[] c1y = new byte[32];
        byte[] c3 = new byte[32];
        System.arraycopy(tmp, 0, c1x, 0, 32);
        System.arraycopy(tmp, 32, c1y, 0, 32);
        System.arraycopy(tmp, 64, c3, 0, 32);
        byte[] c2 = new byte[tmp.length - 96];
        System.arraycopy(tmp, 96, c2, 0, c2.length);

        // Tag 2 is INTEGER, so createBlock strips leading zeros and restores a sign byte; tag 4 is
        // OCTET STRING, whose bytes are copied unchanged.
        c1x = createBlock((byte) 2, c1x);
        c1y = createBlock((byte) 2, c1y);
        c3 = createBlock((byte) 4, c3);
        c2 = createBlock((byte) 4, c2);

        byte[] encData = new byte[c1x.length + c1y.length + c3.length
                + c2.length];
        System.arraycopy(c1x, 0, encData, 0, c1x.length);
        System.arraycopy(c1y, 0, encData, c1x.length, c1y.length);
        System.arraycopy(c3, 0, encData, c1x.length + c1y.length, c3.length);
        System.arraycopy(c2, 0, encData, c1x.length + c1y.length + c3.length,
                c2.length);

        // Tag 48 (0x30) is the DER SEQUENCE that wraps the four elements.
        return createBlock((byte) 48, encData);
    }

    /**
     * Produces the same DER output as base64EnData2DerEnData, but the input holds C2 before C3: x
     * at 0, y at 32, C2 from 64, and C3 as the final 32 bytes.
     */
    public static byte[] base64EnData2DerEnDataC1C2C3(String enData) {
        byte[] pairs = Util.decodeBase64(enData);
        checkRange(pairs, 0, 96);
        byte[] c1x = new byte[32];
        byte[] c1y = new byte[32];
        byte[] c3 = new byte[32];
        System.arraycopy(pairs, 0, c1x, 0, 32);
        System.arraycopy(pairs, 32, c1y, 0, 32);
        byte[] c2 = new byte[pairs.length - 96];
        System.arraycopy(pairs, 64, c2, 0, c2.length);
        System.arraycopy(pairs, pairs.length - 32, c3, 0, 32);

        c1x = createBlock((byte) 2, c1x);
        c1y = createBlock((byte) 2, c1y);
        c3 = createBlock((byte) 4, c3);
        c2 = createBlock((byte) 4, c2);

        byte[] encData = new byte[c1x.length + c1y.length + c3.length
                + c2.length];
        System.arraycopy(c1x, 0, encData, 0, c1x.length);
        System.arraycopy(c1y, 0, encData, c1x.length, c1y.length);
        System.arraycopy(c3, 0, encData, c1x.length + c1y.length, c3.length);
        System.arraycopy(c2, 0, encData, c1x.length + c1y.length + c3.length,
                c2.length);

        return createBlock((byte) 48, encData);
    }

    /**
     * Treats the 64 decoded bytes as two 32-byte integers and encodes each with the fixed-width
     * createBlock, so each integer gets 32 content bytes, or 33 when its top bit is set.
     */
    public static byte[] base64Sign2DerSign(String cert) {
        byte[] tmp = Util.decodeBase64(cert);
        checkRange(tmp, 0, 64);

        byte[] c1 = new byte[32];
        byte[] c2 = new byte[32];
        System.arraycopy(tmp, 0, c1, 0, 32);
        System.arraycopy(tmp, 32, c2, 0, 32);
        c1 = createBlock(c1);
        c2 = createBlock(c2);

        byte[] cs = new byte[c1.length + c2.length];
        System.arraycopy(c1, 0, cs, 0, c1.length);
        System.arraycopy(c2, 0, cs, c1.length, c2.length);

        return createBlock((byte) 48, cs);
    }

    /**
     * Reads a signature that is already DER-shaped, skipping the SEQUENCE header and the first tag
     * by position: index 3 holds the first INTEGER length, and its content starts at index 4. Both
     * integers are re-encoded through the fixed-width createBlock and wrapped in a new SEQUENCE.
     */
    public static byte[] base64SignAsDerSign(String base64Sign) {
        byte[] fullSign = Util.decodeBase64(base64Sign);
        checkRange(fullSign, 3, 1);
        // The length is read as a signed byte, so a value of 0x80 or above becomes negative and
        // checkRange rejects it.
        int c1Len = fullSign[3];
        checkRange(fullSign, 4, c1Len);
        byte[] c1 = new byte[c1Len];
        System.arraycopy(fullSign, 4, c1, 0, c1Len);
        // Example: with c1Len 32, the first content ends at index 35, the second tag sits at 36
        // and its length byte at 37.
        int c2FirstIndex = 3 + c1Len + 2; // c2FirstIndex points at the length byte of the second INTEGER
        checkRange(fullSign, c2FirstIndex, 1);
        int c2Len = fullSign[c2FirstIndex];
        checkRange(fullSign, c2FirstIndex + 1, c2Len);
        byte[] c2 = new byte[c2Len];
        c2FirstIndex++;
        System.arraycopy(fullSign, c2FirstIndex, c2, 0, c2Len);
        c1 = createBlock(c1);
        c2 = createBlock(c2);

        byte[] derSign = new byte[c1.length + c2.length];
        System.arraycopy(c1, 0, derSign, 0, c1.length);
        System.arraycopy(c2, 0, derSign, c1.length, c2.length);

        return createBlock((byte) 48, derSign);
    }

    private static void checkRange(byte[] data, int offset, int len) {
        // Written as offset > length - len rather than offset + len > length, so the comparison
        // cannot overflow int for a large len.
        if (offset < 0 || len < 0 || offset > data.length - len) {
            throw new IllegalArgumentException("Malformed signature or encrypted data");
        }
    }

    /**
     * Returns the input array itself when it has no leading zero bytes, otherwise a shorter copy
     * without them; for example {0,0,5} becomes {5}.
     */
    private static byte[] cleanByte(byte[] in) {
        int i = 0;
        for (i = 0; i < in.length; i++) {
            if (0 != in[i]) {
                break;
            }
        }
        if (0 == i)
            return in;
        byte[] nin = new byte[in.length - i];
        System.arraycopy(in, i, nin, 0, nin.length);
        return nin;
    }

    /**
     * Fixed-width INTEGER encoder: content shorter than 32 bytes is left-padded with zeros to 32,
     * and content of 32 or more bytes gets a 0x00 prefix when its top bit is set. Example: 32
     * bytes starting 0x9A become 02 21 00 9A.... The length is written as a single short-form
     * byte.
     */
    private static byte[] createBlock(byte[] in) {
        if (in.length < 32) {
            byte[] nin = new byte[32];
            Arrays.fill(nin, 0, nin.length - in.length, (byte) 0);
            System.arraycopy(in, 0, nin, nin.length - in.length, in.length);
            in = nin;
        } else {
            if ((0xFF & in[0]) >= 128) {
                byte[] nin = new byte[in.length + 1];
                nin[0] = 0;
                System.arraycopy(in, 0, nin, 1, in.length);
                in = nin;
            }
        }
        int len = in.length;
        ByteBuffer bb = ByteBuffer.allocate(2 + len);
        bb.put((byte) 2);
        bb.put((byte) (0xFF & len));
        bb.put(in);
        return bb.array();
    }

    /**
     * General TLV encoder: for INTEGER it first drops leading zeros, then prepends 0x00 if the top
     * bit is set, so 00 00 85 becomes 00 85. Lengths under 128 take one byte; longer ones take
     * 0x80 plus the count of big-endian length bytes that follow.
     */
    private static byte[] createBlock(byte type, byte[] in) {
        if (2 == type) {
            in = cleanByte(in);
            if ((0xFF & in[0]) >= 128) {
                byte[] nin = new byte[in.length + 1];
                nin[0] = 0;
                System.arraycopy(in, 0, nin, 1, in.length);
                in = nin;
            }
        }
        int len = in.length;
        ByteBuffer bb;
        if (len >= 128) {
            // lenLen is the count of bytes that hold len. Example: len 200 gives lenLen 1 and
            // header 81 C8; len 300 gives lenLen 2 and header 82 01 2C.
            int lenLen = (39 - Integer.numberOfLeadingZeros(len)) / 8;
            bb = ByteBuffer.allocate(len + 1 + 1 + lenLen);
            bb.put(type);
            bb.put((byte) (0x80 + lenLen));
            for (int i = 0; i < lenLen; i++) {
                // Writes the length bytes most significant first, shifting 8 bits fewer for each
                // later byte.
                bb.put((byte) (0xFF & (len >>> 8 * (lenLen - 1 - i))));
            }
        } else {
            bb = ByteBuffer.allocate(len + 1 + 1);
            bb.put(type);
            bb.put((byte) (0xFF & len));
        }
        bb.put(in);
        return bb.array();
    }

    /**
     * Consumes one tag-length-value element from bb, advancing its position past it, and returns
     * only the content; the tag is read but not returned, so callers depend on element order.
     */
    private static byte[] getBlock(ByteBuffer bb) {
        byte type = bb.get();
        int len = 0xFF & bb.get();
        if (len >= 128) {
            // Long form: the low bits give how many length bytes follow; more than 4, or more than
            // remain in the buffer, is rejected.
            int lenSize = len & 0xf;
            if (lenSize > 4 || lenSize > bb.remaining()) {
                throw new IllegalArgumentException("Malformed DER length");
            }
            byte[] lenByte = new byte[lenSize];
            bb.get(lenByte, 0, lenByte.length);
            len = 0;
            for (int i = 0; i < lenSize; i++) {
                len = len * 256 + (0xFF & lenByte[i]);
            }
        }
        // A 4-byte length can overflow into a negative int, so both signs are checked before
        // allocating.
        if (len < 0 || len > bb.remaining()) {
            throw new IllegalArgumentException("Malformed DER length");
        }
        // Drops the 0x00 sign byte that DER puts before an INTEGER whose next byte has its top bit
        // set, giving the unsigned magnitude; for example 00 9A... of length 33 yields 32 bytes.
        if (2 == type && len > 1) {
            byte fv = bb.get(bb.position());
            if (0 == fv) {
                int sv = 0xff & bb.get(bb.position() + 1);
                if (sv >= 128) {
                    len--;
                    bb.get();
                }
            }
        }

        byte[] d = new byte[len];
        bb.get(d, 0, d.length);
        return d;
    }

    /**
     * Unwraps the outer SEQUENCE, then reads two INTEGERs from its content. Each must be at most
     * 32 bytes and is right-aligned into its 32-byte half, so a 31-byte value starts at offset 1
     * of the 64-byte result.
     */
    public static String derSign2Base64Sign(byte[] cert) {
        ByteBuffer bb = ByteBuffer.wrap(cert);
        byte[] all = getBlock(bb);
        bb = ByteBuffer.wrap(all);
        byte[] c1 = getBlock(bb);
        byte[] c2 = getBlock(bb);
        if (c1.length > 32 || c2.length > 32) {
            throw new IllegalArgumentException("Malformed signature data");
        }

        byte[] out = new byte[64];
        int delta = 32 - c1.length;
        System.arraycopy(c1, 0, out, delta, c1.length);
        delta = 32 - c2.length;
        System.arraycopy(c2, 0, out, 32 + delta, c2.length);

        return Util.encodeBase64(out);
    }

    /**
     * Reads elements in the order x, y, C3, C2 and writes x|y|C3|C2, right-aligning the first
     * three into 32-byte slots; C2 keeps its own length and starts at offset 96.
     */
    public static String derEnData2Base64EnData(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        byte[] all = getBlock(bb);
        bb = ByteBuffer.wrap(all);
        byte[] c1x = getBlock(bb);
        byte[] c1y = getBlock(bb);
        byte[] c3 = getBlock(bb);
        byte[] c2 = getBlock(bb);
        if (c1x.length > 32 || c1y.length > 32 || c3.length > 32) {
            throw new IllegalArgumentException("Malformed encrypted data");
        }

        byte[] out = new byte[96 + c2.length];

        int delta = 32 - c1x.length;
        System.arraycopy(c1x, 0, out, delta, c1x.length);
        delta = 32 - c1y.length;
        System.arraycopy(c1y, 0, out, 32 + delta, c1y.length);
        delta = 32 - c3.length;
        System.arraycopy(c3, 0, out, 32 * 2 + delta, c3.length);
        System.arraycopy(c2, 0, out, 32 * 3, c2.length);

        return Util.encodeBase64(out);
    }

    /**
     * Parses the same way as derEnData2Base64EnData but writes x|y|C2|C3, so C3 starts at 64, plus
     * the C2 length, plus its own padding offset.
     */
    public static String derEnData2Base64EnC1C2C3(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        byte[] all = getBlock(bb);
        bb = ByteBuffer.wrap(all);
        byte[] c1x = getBlock(bb);
        byte[] c1y = getBlock(bb);
        byte[] c3 = getBlock(bb);
        byte[] c2 = getBlock(bb);
        if (c1x.length > 32 || c1y.length > 32 || c3.length > 32) {
            throw new IllegalArgumentException("Malformed encrypted data");
        }

        byte[] out = new byte[96 + c2.length];

        int delta = 32 - c1x.length;
        System.arraycopy(c1x, 0, out, delta, c1x.length);
        delta = 32 - c1y.length;
        System.arraycopy(c1y, 0, out, 32 + delta, c1y.length);
        System.arraycopy(c2, 0, out, 32 * 2, c2.length);
        delta = 32 - c3.length;
        System.arraycopy(c3, 0, out, 32 * 2 + c2.length + delta, c3.length);

        return Util.encodeBase64(out);
    }

}
