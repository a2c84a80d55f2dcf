/*
 * Emits a setter body that stores the bytes parameter and returns this, so calls can chain.
 */
package com.welbera.dproto

class SetMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "this.${s.decapitalize()} = bytes",
                "return this"
        )
    }
}
