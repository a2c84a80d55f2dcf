/*
 * Tests byte-key routing and the direct converter. ByCode reads two bytes at offset 2 as the key:
 * a registered key routes to its ProtoOpt, and an unknown key gives null from match, which route
 * turns into a ProtocolException. The converter passes a buffer through unchanged for its own
 * version and sends any other version to req0 or res0.
 */
package com.welbera.proto

import com.welbera.proto.converter.DirectConverter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.nio.ByteBuffer

class RoutingTest {

    private class Opt : ProtoOpt() {
        override fun rend(obj: MutableMap<String, Any>?): ByteBuffer = ByteBuffer.allocate(0)
        override fun parse(buffer: ByteBuffer?, obj: MutableMap<String, Any>?): Packet? = null
    }

    // 按报文第 2、3 字节的交易码分派
    private class ByCode : Classifire(offset = 2, len = 2) {
        override fun route(bb: ByteBuffer): ProtoOpt = match(pick(bb)) ?: throw ProtocolException("unknown")
        fun find(bb: ByteBuffer) = match(pick(bb))
    }

    @Test
    fun classifireRoutesByKeyBytes() {
        val query = Opt()
        val pay = Opt()
        val router = ByCode()
        // "Q1" is matched against the two bytes at offset 2 of "00Q1xx".
        router.reg("Q1".toByteArray(), query)
        router.reg("P1".toByteArray(), pay)

        val bb = ByteBuffer.wrap("00Q1xx".toByteArray())
        assertSame(query, router.route(bb))
        // Reading the key leaves the buffer at position 0, so a parser can still read it from the
        // start.
        assertEquals(0, bb.position())
        assertSame(pay, router.route(ByteBuffer.wrap("00P1".toByteArray())))
        assertNull(router.find(ByteBuffer.wrap("00Z1".toByteArray())))
    }

    @Test
    fun directConverter() {
        val converter = object : DirectConverter("v1", mapOf()) {
            override fun req0(targetProto: String, proto: ProtoOpt, bb: ByteBuffer) = ByteBuffer.wrap("req $targetProto".toByteArray())
            override fun res0(targetProto: String, proto: ProtoOpt, bb: ByteBuffer) = ByteBuffer.wrap("res $targetProto".toByteArray())
        }
        val bb = ByteBuffer.wrap(byteArrayOf(1))
        // For the converter's own version, the very same buffer comes back.
        assertSame(bb, converter.req("v1", Opt(), bb))
        assertSame(bb, converter.res("v1", Opt(), bb))
        assertEquals("req v2", String(converter.req("v2", Opt(), bb)!!.array()))
        assertEquals("res v2", String(converter.res("v2", Opt(), bb)!!.array()))
    }
}
