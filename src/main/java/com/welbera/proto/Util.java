/*
 * Static helpers for protocol fields: one-letter keys mapped to lengths, digit-text and binary
 * integer reading, hex and Base64 conversion, and zero-terminated or zero-trimmed strings. The
 * integer readers give 0 for null or empty input.
 */
package com.welbera.proto;

import com.welbera.proto.section.Section;
import com.welbera.proto.section.SectionValue;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

public class Util {

    /**
     * Matches the whole array against one-letter ASCII keys: "0" or "S" give 32, while "Z", "U",
     * "T", "X", "Y" or anything else, multi-byte input included, give 16.
     */
    public static int keyCheckLen(byte[] bytes) {
        int len = 16;
        String[] type0 = new String[]{"0", "S"};
        String[] type1 = new String[]{"Z", "U", "T", "X", "Y",};
        for (String x : type0) {
            if (Arrays.equals(x.getBytes(), bytes)) {
                return 32;
            }
        }
        for (String x : type1) {
            if (Arrays.equals(x.getBytes(), bytes)) {
                return 16;
            }
        }
        return len;
    }

    /**
     * "X", "U" and "S" give 32, "Y" and "T" give 48, anything else 15; "X" thus maps to 32 here
     * but to 16 in keyCheckLen.
     */
    public static int lenChoice(byte[] bytes) {
        int len = 15;
        String[] type0 = new String[]{"X", "U", "S"};
        String[] type1 = new String[]{"Y", "T"};
        for (String x : type0) {
            if (Arrays.equals(x.getBytes(), bytes)) {
                return 32;
            }
        }
        for (String x : type1) {
            if (Arrays.equals(x.getBytes(), bytes)) {
                return 48;
            }
        }

        return len;
    }

    /**
     * Copies bytes 0 up to position from the backing array, so the buffer must be array-backed and
     * is read as written, without flip; position 0 gives an empty array.
     */
    public static byte[] toArray(ByteBuffer bb) {
        if (bb.position() > 0) {
            byte[] d = new byte[bb.position()];
            System.arraycopy(bb.array(), 0, d, 0, bb.position());
            return d;
        }
        return new byte[0];
    }

    public static int a2i(Section section) {
        SectionValue sv = (SectionValue) section;
        // Format "X" reads the bytes as hex digit text, any other format as decimal: "1F" with "X"
        // gives 31.
        if ("X".equals(sv.getFormat())) {
            return a2i(sv.getValue(), 16);
        } else {
            return a2i(sv.getValue(), 10);
        }
    }

    public static int a2i(byte[] d, int radix) {
        if (null == d || d.length == 0) {
            return 0;
        } else {
            // Text not valid in the radix, or a value beyond int range, throws
            // NumberFormatException; a leading '-' gives a negative result.
            return Integer.valueOf(new String(d), radix);
        }
    }

    public static int b2i(byte[] d) {
        if (null == d || d.length == 0) {
            return 0;
        }
        // Reads the bytes big-endian and unsigned via hex text: {0x01, 0x00} becomes "0100", which
        // is 256; four 0xFF bytes give -1 as an int; and a value needing more than 32 bits throws
        // NumberFormatException.
        return Integer.parseUnsignedInt(bytes2HexString(d), 16);
    }

    public static int b2i(Section section) {
        SectionValue sv = (SectionValue) section;
        return b2i(sv.getValue());
    }

    /**
     * Appends a zero terminator: "ab" becomes {'a', 'b', 0}, and null gives {0} alone.
     */
    public static byte[] getSafeBytes(String s) {
        if (null != s) {
            byte[] b1 = s.getBytes();
            byte[] b2 = new byte[b1.length + 1];
            b2[b1.length] = 0;
            System.arraycopy(b1, 0, b2, 0, b1.length);
            return b2;
        }
        return new byte[]{0};
    }

    private static String trimString(byte[] bytes, int offset, int length) {
        int len = length;
        //修剪尾部无效字符
        for (int i = offset + length - 1; i >= offset; i--) {
            if (0 == bytes[i]) {
                len--;
            } else {
                break;
            }
        }
        return new String(bytes, offset, len, Charset.forName("GBK"));
    }

    public static String toCleanString(byte[] bytes) {
        // The length passed is bytes.length - 1, so the last byte is never included: {'a', 'b',
        // 'c'} gives "ab", and an empty array throws.
        return trimString(bytes, 0, bytes.length - 1);
    }

    public static String toCleanString(byte[] bytes, int offset, int length) {
        return trimString(bytes, offset, length);
    }


    /**
     * bytes转换成十六进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder bs = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF turns a signed byte into 0-255 before padding: 0x0A gives "0A" and
            // -1 gives "FF".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }

            bs.append(hex.toUpperCase());
        }
        return bs.toString();
    }

    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    public static byte[] hexString2Bytes(String hex) {

        if ((hex == null) || (hex.equals(""))) {
            return null;
        } else if (hex.length() % 2 != 0) {
            return null;
        } else {
            hex = hex.toUpperCase();
            int len = hex.length() / 2;
            byte[] b = new byte[len];
            char[] hc = hex.toCharArray();
            for (int i = 0; i < len; i++) {
                int p = 2 * i;
                // The high digit is shifted four bits and the low digit is ORed in: "1f" gives
                // 0x10 | 0xF = 0x1F, and the upper-casing above lets lower-case digits match.
                b[i] = (byte) (charToByte(hc[p]) << 4 | charToByte(hc[p + 1]));
            }
            return b;
        }
    }

    /**
     * Gives the lower-case ASCII hex digit byte for 0-15, e.g. 10 gives 'a'; any other value
     * throws ArithmeticException.
     */
    public static byte int2charbyte16(int v) {
        if (v < 0 || v > 15) {
            throw new ArithmeticException();
        }
        String s = Integer.toHexString(v);
        byte[] b = s.getBytes();
        return b[b.length - 1];
    }


    /**
     * BASE64编码
     */

    public static String encodeBase64(byte[] bstr) {

        return Base64.getEncoder().encodeToString(bstr);

    }

    /**
     * BASE64解码
     *
     * @return 解码后的字节
     */
    public static byte[] decodeBase64(String str) {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped text decodes.
        return Base64.getMimeDecoder().decode(str);
    }

}
