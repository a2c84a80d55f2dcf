/*
 * Checks the Mode registry. Built-in modes are found by name and expose their unique field names
 * and type, an unknown name gives null, and regMode makes a new mode retrievable as the same
 * instance.
 */
package com.welbera.proto

import com.welbera.proto.mode.Mode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ModeTest {

    @Test
    fun lookUpAndRegister() {
        assertEquals(listOf("url"), Mode.getByName("web").unique.toList())
        assertEquals("String", Mode.getByName("web").uniqueType)
        val socket = Mode.getByName("socket_hexc_hexe_m1")
        assertEquals(listOf("data", "error"), socket.unique.toList())
        assertEquals("HEX", socket.uniqueType)

        assertNull(Mode.getByName("tcp"))
        val tcp = Mode("tcp", "head.code")
        // Registration changes the shared registry, so "tcp" stays registered for any later
        // lookup.
        Mode.regMode(tcp)
        assertSame(tcp, Mode.getByName("tcp"))
    }
}
