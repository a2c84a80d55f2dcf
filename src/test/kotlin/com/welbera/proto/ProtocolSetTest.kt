/*
 * Tests how ProtocolSet links the example query protocol onto base. It checks the merged order of
 * request and response sections and the attributes that re-initialised fields keep or gain. It
 * also checks that base itself stays unchanged, how options, scripts and wraps are read, and that
 * loading and init errors are raised.
 */
package com.welbera.proto

import com.welbera.proto.loader.FileLoader
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ProtocolSetTest {

    private val set = ProtocolSet(FileLoader("example/DProto"))
    private val query = set.linkIndex["query"]!!

    private fun value(wrap: SectionWrap, name: String) = wrap.getSection(name) as SectionValue

    @Test
    fun linksProtocolsOntoBase() {
        assertEquals("com.example.bank", set.name)
        assertEquals(setOf("base", "query"), set.linkIndex.keys)
        assertEquals("查询余额", query.protoAttrs["cn"])

        val req = query.req
        // Inherited sections keep their places and new ones follow in document order.
        assertEquals(listOf("len", "code", "mac", "currency", "branch", "acctLen", "memo", "body", "remark"), req.sections.keys.toList())
        assertEquals(listOf("len", "code", "ret", "nameLen", "name", "currency", "balance", "flag", "note", "extra"), query.res.sections.keys.toList())

        // base 的字段被协议重新初始化: 保留 cn 和 len, 加上 value; base 自身不变
        val code = value(req, "code")
        assertEquals("交易码", code.cn)
        assertEquals(4, code.len)
        assertEquals("Q001", code.string)
        // Base's own code still has no value after query sets one.
        assertNull(value(set.linkIndex["base"]!!.req, "code").value)

        val mac = value(req, "mac")
        assertEquals("X", mac.format)
        // mac's value comes from a final script, acctLen's from a script, and memo is written only
        // when its script condition holds.
        assertEquals("acctSum()", mac.finalValue)
        assertEquals("acctLen()", value(req, "acctLen").scriptValue)
        assertEquals("\$packet.memo != null", value(req, "memo").scriptIf)
        assertFalse(value(req, "remark").isRequired)
        assertTrue(value(req, "branch").isRequired)

        val currency = value(req, "currency")
        assertEquals(listOf("人民币", "美元"), currency.options.map { it.name })
        // select is zero-based, so index 1 is the second option, USD.
        assertEquals("USD", String(currency.select(1)))
        // An option without an info attribute keeps info as null.
        assertEquals(listOf(null, "外币"), currency.options.map { it.info })

        val body = req.getSection("body") as SectionWrap
        assertEquals("Map", body.type)
        assertEquals(listOf("account", "name", "card"), body.sections.keys.toList())
        assertEquals(20, body.len)

        assertEquals("true", value(query.res, "ret").catchError)
        assertEquals("nameLen()", value(query.res, "name").scriptAutoLen)

        val script = query.script
        // Base's script text must come before query's in the concatenated script.
        assertTrue(script.indexOf("function acctSum()") in 0 until script.indexOf("function nameLen()"))
        assertTrue(query.info.xml.contains("<protocol cn=\"查询余额\">"))
    }

    @Test
    fun loadingErrors() {
        assertThrows(RuntimeException::class.java) { FileLoader("example/NoSuchFolder").load() }
        // The test expects init with this en and len to fail with the init-error message, while
        // init with only elem as en succeeds.
        val e = assertThrows(RuntimeException::class.java) { SectionValue().init(hashMapOf("en" to "code", "len" to "4")) }
        assertTrue(e.message!!.startsWith("初始化属性的时候异常"))
        SectionValue().init(hashMapOf("en" to "elem"))
    }
}
