/*
 * Tests Util's conversions: hex text both ways, text and byte integers, zero-terminated strings,
 * the key-length tables and Base64 without line breaks.
 */
package com.welbera.proto

import com.welbera.proto.section.SectionValue
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer

class UtilTest {

    @Test
    fun hexAndNumbers() {
        val bytes = byteArrayOf(0, 0x1F, -1)
        assertEquals("001FFF", Util.bytes2HexString(bytes))
        assertArrayEquals(bytes, Util.hexString2Bytes("001fff"))
        // Hex text with an odd number of digits, or empty text, gives null.
        assertNull(Util.hexString2Bytes("ABC"))
        assertNull(Util.hexString2Bytes(""))

        // With format X, "1F" reads as 31; without it, "31" reads as decimal 31.
        assertEquals(31, Util.a2i(SectionValue().apply { value = "1F".toByteArray(); format = "X" }))
        assertEquals(31, Util.a2i(SectionValue().apply { value = "31".toByteArray() }))
        // A null value reads as 0.
        assertEquals(0, Util.a2i(null, 10))
        // b2i reads big-endian, so bytes 1 and 0 give 256.
        assertEquals(256, Util.b2i(byteArrayOf(1, 0)))

        assertEquals('a'.code.toByte(), Util.int2charbyte16(10))
        // 10 gives the lowercase digit 'a', and 16 is out of range and throws.
        assertThrows(ArithmeticException::class.java) { Util.int2charbyte16(16) }
        // Only the byte before the position is copied.
        assertArrayEquals(byteArrayOf(7), Util.toArray(ByteBuffer.allocate(4).put(7)))
    }

    @Test
    fun cStrings() {
        // A zero byte is appended, and null becomes a single zero byte.
        assertArrayEquals(byteArrayOf(65, 66, 0), Util.getSafeBytes("AB"))
        assertArrayEquals(byteArrayOf(0), Util.getSafeBytes(null))
        assertEquals("AB", Util.toCleanString(Util.getSafeBytes("AB")))
        assertEquals("AB", Util.toCleanString(byteArrayOf(65, 66, 0, 0, 0)))
        // Reading starts at index 1 and stops at the first zero, giving "AB".
        assertEquals("AB", Util.toCleanString(byteArrayOf(120, 65, 66, 0), 1, 3))
    }

    @Test
    fun keyLengths() {
        // The expected lengths for keyCheckLen and lenChoice are listed per leading byte.
        assertEquals(listOf(32, 32, 16, 16, 16), listOf("0", "S", "Z", "Y", "Q").map { Util.keyCheckLen(it.toByteArray()) })
        assertEquals(listOf(32, 32, 48, 48, 15), listOf("X", "S", "Y", "T", "Z").map { Util.lenChoice(it.toByteArray()) })
    }

    @Test
    fun base64() {
        val bytes = ByteArray(100) { it.toByte() }
        val text = Util.encodeBase64(bytes)
        // The encoded text has no line breaks, and decoding accepts a CRLF inserted after 76
        // characters.
        assertEquals(-1, text.indexOf('\n'))
        assertArrayEquals(bytes, Util.decodeBase64(text.substring(0, 76) + "\r\n" + text.substring(76)))
    }
}
