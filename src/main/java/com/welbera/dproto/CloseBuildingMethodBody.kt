/*
 * Emits the body that ends a nested builder by returning its parent wrapper.
 */
package com.welbera.dproto

object CloseBuildingMethodBody : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {
        return arrayListOf("return this.wrapper")
    }
}
