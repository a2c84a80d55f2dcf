/*
 * Abstract converter whose rend and parse each return nested maps.
 */
package com.welbera.proto

abstract class ProtoConvert () {
    abstract fun rend(params : Map<String,Any>) : Map<String, Map<String,Any>>

    abstract fun parse(params: Map<String, Any>) : Map<String, Map<String,Any>>
}
