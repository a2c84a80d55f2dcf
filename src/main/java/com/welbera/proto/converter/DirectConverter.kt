/*
 * Converts buffers from this converter's own protocol to a target protocol. When the target is the
 * converter's own name, the buffer passes through untouched. Otherwise subclasses do the work in
 * req0 and res0.
 */
package com.welbera.proto.converter

import com.welbera.proto.ProtoOpt

import java.nio.ByteBuffer

/**
 * 同 版本 的子类
 */
abstract class DirectConverter(val name: String,dynamicProxy: Map<String, Function1<ByteArray, ByteArray>>):
    Converter(dynamicProxy) {

    /**
     * Called only when targetProto differs from name; one hook for requests, one for responses.
     */
    abstract fun req0(targetProto: String,proto: ProtoOpt,bb: ByteBuffer):ByteBuffer
    abstract fun res0(targetProto: String,proto: ProtoOpt,bb: ByteBuffer):ByteBuffer

    /**
     * Equal names return the same bb instance rather than a copy.
     */
    fun req(targetProto: String,proto: ProtoOpt,bb: ByteBuffer):ByteBuffer? = if(name==targetProto) bb else req0(targetProto,proto,bb)
    fun res(targetProto: String,proto: ProtoOpt,bb: ByteBuffer):ByteBuffer? = if(name==targetProto) bb else res0(targetProto,proto,bb)
}
