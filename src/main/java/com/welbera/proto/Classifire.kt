/*
 * Looks up ProtoOpt handlers by fixed-length byte keys. pick reads len bytes from offset using
 * absolute indexes, match looks them up among keys added by reg, and subclasses implement route.
 */
package com.welbera.proto

import java.nio.ByteBuffer

abstract class Classifire(val offset : Int = 0,
                          val len : Int = 2) {

    private val index = mutableMapOf<List<Byte>, ProtoOpt>()

    fun reg (uk : ByteArray, proto: ProtoOpt): Unit {
        // Keys are stored as List<Byte> because arrays compare by identity, and a repeated key
        // replaces the earlier entry.
        this.index[uk.toList()] = proto
    }

    protected fun match(uk : ByteArray): ProtoOpt? {
        return this.index[uk.toList()]
    }

    // copies the key bytes [offset, offset + len) without moving the buffer position
    protected fun pick(bb : ByteBuffer): ByteArray {
        val uk = ByteArray(len)
        for (i in 0..(len - 1)) {
            uk[i] = bb[offset + i]
        }
        return uk
    }

    abstract fun route (bb : ByteBuffer): ProtoOpt
}
