package com.welbera.dproto

object GenProtoTaskFullMethodsClosure10 : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {
        return arrayListOf("return this.wrapper")
    }
}
