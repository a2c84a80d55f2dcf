/*
 * Contract for loading ProtoConvert entries into an index and choosing one for a buffer.
 */
package com.welbera.proto

import java.nio.ByteBuffer
import java.util.HashMap
import java.util.Properties

interface ProtoSetConvet{
    fun load(packagePath: String, index: HashMap<Any, ProtoConvert>)

    fun match(bb: ByteBuffer, prop: Properties?): ProtoConvert

}
