/*
 * Emits a plain getter body that returns the stored field as it is.
 */
package com.welbera.dproto

class GetMethodBody(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "return this.${s.decapitalize()}"
        )
    }
}
