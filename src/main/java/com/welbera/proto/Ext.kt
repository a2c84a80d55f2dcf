/*
 * Extension helpers that pass buffer or array bytes to Util.bytes2HexString and turn mixed lists
 * into name strings.
 */
package com.welbera.proto

import java.nio.ByteBuffer

fun ByteBuffer.beautify(): String {
    if (this.position() == 0) return "[empty]"

    // A full buffer passes its whole backing array; otherwise only bytes before position are
    // copied, so position 3 gives 3 bytes.
    val buff = if (this.position() == this.limit())
        this.array()
    else {
        var a = ByteArray(this.position() )
        System.arraycopy(this.array(), 0, a, 0, a.size)
        a
    }

    return Util.bytes2HexString(buff)
}

fun ByteArray?.beautify() : String {
    if (this == null) return "[null]"
    if (this.size == 0) return "[empty]"

    return Util.bytes2HexString(this)
}

fun ArrayList<*>.copyToStringList(): ArrayList<String>{
    val list = ArrayList<String>()
    this.forEach {
        if (it is ProtoDescribe) {
            // A ProtoDescribe adds its en name, and any other element must be a String or the cast
            // throws.
            list.add(it.en!!)
        } else {
            list.add(it as String)
        }
    }
    return list
}
