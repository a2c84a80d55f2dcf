/*
 * Declares a contract that takes a body map and a protocol code and returns a filled map.
 */
package com.welbera.proto

interface SugerOpt {

    fun fill(bodys:Map<String,Any>, protocode:String):Map<String, Any>
}
