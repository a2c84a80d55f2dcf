/*
 * Round-trips raw base64 signatures and ciphertexts through SYMUtil's DER converters and checks
 * chosen header bytes. It also checks the key-mark layout and that malformed input throws
 * IllegalArgumentException.
 */
package com.welbera.util

import com.welbera.proto.Util
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class SYMUtilTest {

    // x 以 0 开头 (INTEGER 去掉前导零), y 最高位为 1 (INTEGER 补符号字节)
    private val x = ByteArray(32) { (it + 1).toByte() }.also { it[0] = 0 }
    private val y = ByteArray(32) { (0x80 + it).toByte() }

    @Test
    fun signatures() {
        val sign = Util.encodeBase64(x + y)
        val der = SYMUtil.base64Sign2DerSign(sign)
        // In the signature, x keeps all 32 bytes (02 20), and y's INTEGER starts at 2+2+32 = 36.
        // The total 0x45 = 69 = 34 + 35.
        assertEquals("30450220", Util.bytes2HexString(der.copyOf(4)))
        assertEquals("022100", Util.bytes2HexString(der.copyOfRange(36, 39)))
        assertEquals(sign, SYMUtil.derSign2Base64Sign(der))
        assertArrayEquals(der, SYMUtil.base64SignAsDerSign(Util.encodeBase64(der)))
    }

    @Test
    fun cipherTexts() {
        val c3 = ByteArray(32) { 3 }
        val c2 = ByteArray(150) { it.toByte() }
        val c1c3c2 = Util.encodeBase64(x + y + c3 + c2)
        val der = SYMUtil.base64EnData2DerEnData(c1c3c2)
        // 0xFF = 255 = 33 for x (02 1F, leading zero gone) + 35 for y + 34 for c3 + 153 for c2
        // with a 3-byte header. Since 255 is above 127, the length takes the 81 form.
        assertEquals("3081FF021F02", Util.bytes2HexString(der.copyOf(6)))
        assertEquals(c1c3c2, SYMUtil.derEnData2Base64EnData(der))

        val c1c2c3 = Util.encodeBase64(x + y + c2 + c3)
        // Input in C1C2C3 order must give the same DER as C1C3C2.
        assertArrayEquals(der, SYMUtil.base64EnData2DerEnDataC1C2C3(c1c2c3))
        assertEquals(c1c2c3, SYMUtil.derEnData2Base64EnC1C2C3(der))

        // 1300 字节的 C2: 长度头 82 05 14, 外层 SEQUENCE 82 05 7E
        val longData = Util.encodeBase64(x + y + c3 + ByteArray(1300) { it.toByte() })
        val longDer = SYMUtil.base64EnData2DerEnData(longData)
        assertEquals("3082057E", Util.bytes2HexString(longDer.copyOf(4)))
        assertEquals(longData, SYMUtil.derEnData2Base64EnData(longDer))
    }

    @Test
    fun keyMark() {
        // The id is zero-padded to 16 digits or cut to its last 16. The sign and encrypt types
        // show as 000 and 001.
        assertEquals("0000000000000042" + "000" + "01", SYMUtil.genPrivateKeyMark("42", SYMUtil.KT_SIGN, "01"))
        assertEquals("5678901234567890" + "001" + "02", SYMUtil.genPrivateKeyMark("12345678901234567890", SYMUtil.KT_ENCRYPT, "02"))
    }

    @Test
    fun malformedInput() {
        val iae = IllegalArgumentException::class.java
        // Covers input one byte short, INTEGER 0x50 past the end, 30 05 claiming too much, and
        // 0x85 asking for five length bytes.
        assertThrows(iae) { SYMUtil.base64Sign2DerSign(Util.encodeBase64(ByteArray(63))) }
        assertThrows(iae) { SYMUtil.base64EnData2DerEnData(Util.encodeBase64(ByteArray(95))) }
        assertThrows(iae) { SYMUtil.base64SignAsDerSign(Util.encodeBase64(byteArrayOf(0x30, 0x44, 0x02, 0x50, 1))) }
        assertThrows(iae) { SYMUtil.derSign2Base64Sign(byteArrayOf(0x30, 0x05, 0x02, 0x01)) }
        assertThrows(iae) { SYMUtil.derEnData2Base64EnData(byteArrayOf(0x30, 0x85.toByte(), 1, 1, 1, 1, 1)) }
    }
}
