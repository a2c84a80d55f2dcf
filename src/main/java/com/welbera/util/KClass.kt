/*
 * Builds Kotlin class source text in a StringBuffer. Top-level instances own their buffer.
 * innerClass returns a child that writes into the parent's buffer, so inner members appear inline
 * in the parent's body. toString wraps the buffer in a class header and braces.
 */
package com.welbera.util

import java.util.ArrayList

class KClass(val name: String, val externs: String = "", private val fbs: StringBuffer? = null) {

    /**
     * Children share the parent's buffer, so every append goes into one text.
     */
    val bs = fbs ?: StringBuffer();

    var tab = "\t";

    fun block(code: String) {
        bs.append(code)
    }


    /**
     * Writes the inner class header now; the caller must call close on the returned child to emit
     * its closing brace.
     */
    fun innerClass(name:String, construct:String = "",
                   externs: String="",
                   pripub: String = "public",
                   z:Boolean = false): KClass {

        bs.append(tab).append(pripub).append(" class ").append(name)
        if ("" != construct) {
            bs.append(" (").append(construct).append(") ")
        }
        bs.append(externs).append(" {").append(Separator)

        val bss = KClass(name = name, externs = externs, fbs = bs)
        // One extra tab of indentation per nesting level.
        bss.tab = tab + "\t"
        return bss
    }

    /**
     * isStatic only switches the keyword from var to val.
     */
    fun property(type: String, name:String, defValue:String ="null", pubpri: String = "private", isStatic:Boolean = false) {

        bs.append(tab).append(pubpri).append(
                if (isStatic) " val " else " var "
        ).append(name).append(" : ").append(type).append(" = ").append(defValue).append(Separator)

    }

    /**
     * An empty ret leaves out the return type. For example, ("f", "x: Int", "Int") writes " fun f(
     * x: Int ) : Int {", and each body line goes on its own line one tab deeper.
     */
    fun function(name: String,params: String,ret: String,override: Boolean = false,block: () -> ArrayList<String> ) {

        bs.append(Separator);
        bs.append(Separator);

        bs.append(tab)

        val ret = if("" == ret) "" else ": $ret"

        bs.append("${if (override) "override" else ""} fun $name( $params ) $ret {")
        bs.append(Separator)

        for (c in block()) {
            bs.append(Separator).append(tab).append("\t").append(c)
        }

        bs.append(Separator).append(tab).append("}")
        bs.append(Separator).append(Separator);
    }

    fun if_(){

    }

    override fun toString(): String {
        val sb = StringBuffer();
        sb.append(Separator)
        sb.append("class $name $externs {");
        sb.append(Separator)
        sb.append(bs)
        sb.append(Separator)
        return sb.append("}").toString();
    }

    /**
     * Only inner classes, which have fbs set, get a closing brace here. Top-level braces come from
     * toString.
     */
    fun close() {
        if (fbs != null) {
            bs.append(Separator).append(tab).append("}")
        }
    }

}
