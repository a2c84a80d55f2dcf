/*
 * Holds one string of code, set by running a supplier block.
 */
package com.welbera.util

class CodeBlock() {

    var code = ""

    fun code(block: () -> String) {
        this.code = block()
    }


    override fun toString(): String {
        return code
    }

}
