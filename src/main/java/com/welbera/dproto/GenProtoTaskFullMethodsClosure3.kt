package com.welbera.dproto

class GenProtoTaskFullMethodsClosure3(val s: String) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        return arrayListOf(
                "return this.${s.decapitalize()}"
        )
    }
}
