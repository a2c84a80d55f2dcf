/*
 * Checks name parsing and hex dumps. cleanName splits a "[index](cn)en" name into index, name, cn
 * and en, and ProtoDescribe exposes the same parts.
 */
package com.welbera.proto

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer

class ExtentionsTest {

    private fun clean(s: String): List<Any> {
        val out = ArrayList<Any>()
        Extentions.cleanName(s) { i, name, cn, en -> out.addAll(listOf(i, name, cn, en)) }
        return out
    }

    @Test
    fun names() {
        assertEquals(listOf(0, "solution", "解决方案", "solution"), clean("[0](解决方案)solution"))
        // Without an index the result is Int.MAX_VALUE, and the Chinese part keeps its inner
        // space.
        assertEquals(listOf(Int.MAX_VALUE, "solution", "解决 方案", "solution"), clean("(解决 方案)solution"))
        assertEquals(listOf(Int.MAX_VALUE, "solution", "", "solution"), clean("solution"))
        // Outer spaces are dropped, and the expected result keeps "(error)" inside both name and
        // en.
        assertEquals(listOf(Int.MAX_VALUE, "(error)solution", "", "(error)solution"), clean(" (error)solution "))

        val d = ProtoDescribe("[3](查询)query")
        assertEquals(listOf(3, "查询", "query"), listOf(d.index, d.cn, d.en))
        assertEquals("bank.query.code", Extentions.fullId(listOf(ProtoDescribe("bank"), d), "code"))
        // fullId joins each describe's en with dots before the id; an empty list gives the id
        // alone.
        assertEquals("code", Extentions.fullId(listOf(), "code"))
        assertEquals(listOf("query", "x"), arrayListOf(d, "x").copyToStringList())
    }

    @Test
    fun hexDumps() {
        assertEquals("0102", ByteBuffer.allocate(8).put(1).put(2).beautify())
        // Only the bytes before the position are dumped, whether written with put or skipped by
        // position.
        assertEquals("0102", ByteBuffer.wrap(byteArrayOf(1, 2)).apply { position(2) }.beautify())
        assertEquals("[empty]", ByteBuffer.allocate(8).beautify())
        assertEquals("0A", byteArrayOf(10).beautify())
        // A null array prints [null], and a zero-length array prints [empty].
        assertEquals("[null]", (null as ByteArray?).beautify())
        assertEquals("[empty]", ByteArray(0).beautify())
    }
}
