/*
 * Base for converters, which hold a map from names to byte-array transforms.
 */
package com.welbera.proto.converter

abstract class Converter(val dynamicProxy: Map<String, Function1<ByteArray, ByteArray>>)
