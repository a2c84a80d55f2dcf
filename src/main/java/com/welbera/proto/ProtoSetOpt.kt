/*
 * Contract for loading ProtoOpt entries and choosing one by buffer and protoName.
 */
package com.welbera.proto

import java.nio.ByteBuffer
import java.util.HashMap

interface ProtoSetOpt {
    fun load(packagePath: String, index: HashMap<Any, ProtoOpt>)

    fun match(bb: ByteBuffer, protoName: String): ProtoOpt

}
