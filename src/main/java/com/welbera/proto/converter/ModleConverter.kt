package com.welbera.proto.converter

/**
 * 跨版本 的 子类
 */
abstract class ModleConverter(dynamicProxy: Map<String, Function1<ByteArray, ByteArray>>): Converter(dynamicProxy){

}
