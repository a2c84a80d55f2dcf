/*
 * Emits a getter body that returns the field as a hex string, or null when the field is unset.
 */
package com.welbera.dproto

class GetAsHexMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "if( null == this.${s.decapitalize()} ) return null;",
                "return Util.bytes2HexString(${s.decapitalize()})"
        )
    }
}
