/*
 * Emits a body that returns a new nested object for this without storing it in any field.
 */
package com.welbera.dproto

class NewBuilderMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "return ${s.capitalize()}(this)"
        )
    }
}
