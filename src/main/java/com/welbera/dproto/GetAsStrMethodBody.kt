/*
 * Emits a getter body that turns the field's bytes into a String, or null when the field is unset.
 */
package com.welbera.dproto

class GetAsStrMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "if( null == this.${s.decapitalize()} ) return null;",
                "return String(${s.decapitalize()}!!)"
        )
    }
}
