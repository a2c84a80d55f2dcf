/*
 * Emits a builder body that stores a new nested object, built with this as its parent, and returns
 * it.
 */
package com.welbera.dproto

class BuildMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "this.${s.decapitalize()} = ${s.capitalize()}(this)",
                "return this.${s.decapitalize()}!!"
        )
    }
}
