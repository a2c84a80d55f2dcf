/*
 * Tests Packet and PacketSection on the example query protocol and on hand-built sections. It
 * covers eval by dotted path, soups keyed like the protocol's sections, and the integer, byte and
 * info readers of a single section.
 */
package com.welbera.proto

import com.welbera.proto.loader.FileLoader
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class PacketTest {

    private fun value(en: String, v: String, format: String? = null) =
            SectionValue().apply { this.en = en; value = v.toByteArray(); this.format = format }

    @Test
    fun packetOfLoadedProtocol() {
        // Works on a clone of the linked protocol and sets the request and response values on it
        // before building the Packet.
        val query = ProtocolSet(FileLoader("example/DProto")).linkIndex["query"]!!.clone()
        val body = query.req.getSection("body") as SectionWrap
        (body.getSection("account") as SectionValue).value = "6222".toByteArray()
        (query.res.getSection("ret") as SectionValue).value = "00".toByteArray()
        val packet = Packet(query)

        // Q001 comes from the fixed value that the query protocol declares for code.
        assertEquals("Q001", String(packet.eval("code")))
        assertEquals("6222", String(packet.eval("body.account")))
        // A path that names no section gives null rather than throwing.
        assertNull(packet.eval("body.nothing"))

        val req = packet.reqSoup()
        assertEquals(query.req.sections.keys, req.keys)
        assertEquals("6222", ((req["body"] as Map<*, *>)["account"] as PacketSection).string)
        assertEquals(query.res.sections.keys, packet.resSoup().keys)
        // toMap includes response fields such as ret.
        assertEquals("00", (packet.toMap()["ret"] as PacketSection).string)
    }

    @Test
    fun packetOfParsedResponse() {
        val root = SectionWrap().apply { add(value("code", "Q001")) }
        // This protocol has only a response root. eval therefore finds nothing, while resSoup and
        // toMap both read the response.
        val packet = Packet(Protocol(null, null, null, root, ""))
        assertEquals("Q001", (packet.resSoup()["code"] as PacketSection).string)
        assertEquals(packet.resSoup().keys, packet.toMap().keys)
        assertNull(packet.eval("code"))
    }

    @Test
    fun sectionReaders() {
        assertEquals(123, PacketSection(value("n", "0123")).int)
        // Format X reads the text as hex, so "00FF" gives 255; without it, "0123" reads as decimal
        // 123.
        assertEquals(255, PacketSection(value("h", "00FF", "X")).int)
        assertEquals(123, PacketSection(value("n", "0123")).autoInt())

        val bin = PacketSection(SectionValue().apply { value = byteArrayOf(1, 2) })
        // For raw bytes 1 and 2, toHInt reads big-endian as 0x0102, toLInt little-endian as
        // 0x0201, and autoInt matches toHInt.
        assertEquals(0x0102, bin.toHInt())
        assertEquals(0x0201, bin.toLInt())
        assertEquals(0x0102, bin.autoInt())

        // 缺省的可选字段 (value 为 null) 与长度为 0 的字段读作 0
        val absent = PacketSection(SectionValue())
        val empty = PacketSection(SectionValue().apply { value = ByteArray(0) })
        assertEquals(listOf(0, 0, 0, 0), listOf(absent.autoInt(), absent.toLInt(), empty.autoInt(), empty.int))

        val plain = value("n", "1").apply { info = "说明" }
        assertEquals("说明", PacketSection(plain).info)

        val currency = ProtocolSet(FileLoader("example/DProto")).linkIndex["query"]!!.req.getSection("currency") as SectionValue
        currency.value = "USD".toByteArray()
        // info comes from the option whose value matches, here USD.
        assertEquals("外币", PacketSection(currency).info)
        assertArrayEquals("USD".toByteArray(), PacketSection(currency).bytes)
        currency.value = "JPY".toByteArray()
        // When no option matches, info is an empty string, not null.
        assertEquals("", PacketSection(currency).info, "no option matches")
    }
}
