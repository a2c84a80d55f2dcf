/*
 * Reads one SectionValue's bytes as text, as the info of its matching option, as decimal or hex
 * digit text, or as a big- or little-endian unsigned binary number; the numeric readers give 0 for
 * null or empty bytes.
 */
package com.welbera.proto;

import com.welbera.proto.section.SectionValue;

/**
 * 提供更多解析值的方法
 * toHInt(), 以16进制方式读取int
 * getInt()  字符串类型读取int
 */

public class PacketSection {

    private SectionValue section;

    public PacketSection(SectionValue section) {
        this.section = section;
    }

    public byte[] getBytes() {
        return section.getValue();
    }

    public String getString() {
        try {
            return new String(section.getValue());
        } catch (Exception e) {

            return null;
        }
    }

    public String getInfo() {
        try {
            // If no option matches, match returns null and the resulting NullPointerException is
            // caught, giving an empty string.
            if (section.hasOptions()) {
                return section.match().getInfo();
            } else {
                return section.getInfo();
            }
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * 以字符串方式读取int
     */
    public int getInt() {
        return Util.a2i(section);
    }

    /**
     * 以16进制方式读取int, 低字节在前
     */
    public int toLInt() {
        byte[] b = section.getValue();
        if (null == b) {
            return 0;
        }
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            // Reverses the bytes first: {0x01, 0x02} becomes {0x02, 0x01}, read as 0x0201 = 513.
            r[i] = b[b.length - 1 - i];
        }
        return Util.b2i(r);
    }

    /**
     * 以16进制方式读取int
     */
    public int toHInt() {
        return Util.b2i(section.getValue());
    }

    /**
     * 自动读取string或者mbc数字
     */
    public int autoInt() {
        byte[] b = section.getValue();
        // A first byte of ASCII '0'-'9' means digit text: the bytes "12" give 12 through getInt
        // when the format is not "X", while the single byte 0x0C gives 12 through toHInt.
        if (null != b && b.length > 0 && b[0] >= 48 && b[0] <= 57) {
            return getInt();
        } else {
            return toHInt();
        }
    }
}
