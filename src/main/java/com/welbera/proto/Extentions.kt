/*
 * Splits descriptor names into an optional [id], an optional parenthesised Chinese label and an
 * alphanumeric English name, and joins module en names into dotted ids. cleanName hands its parts
 * to a callback, which is how ProtoDescribe fills its fields.
 */
package com.welbera.proto

import java.util.regex.Pattern

object Extentions {
    /**
     * The cn group needs at least one character in U+4E00–U+9FA5, so "(error)solution" does not
     * match.
     */
    val pProtoName = Pattern.compile("(^\\[(?<id>\\d+)\\])?(\\((?<cn>.*[\\u4e00-\\u9fa5]+.*)\\))?(?<en>[A-Za-z0-9]+)")

    // module: 一级参数 , name 当前节点参数
    fun fullId(module: List<ProtoDescribe>, name: String): String {
        // With no modules the bare name comes back; modules a and b with name c give "a.b.c".
        if (module.size == 0) return name
        val list = ArrayList<String>()
        module.forEach {
            list.add(it.en!!)
        }
        list.add(name)
        return list.joinToString(".")
    }

    fun cleanName(i: String, block: (index: Int, name: String, cn: String, en: String)->Unit ) {

        var index: Int = Int.MAX_VALUE
        var name: String = ""
        var cn: String = ""
        var en: String = ""
        val m = pProtoName.matcher(i)
        if (!m.matches()) {
            // Unmatched input such as "(error)solution" keeps the whole trimmed string as en and
            // name, with empty cn and an Int.MAX_VALUE index.
            en = i.trim { it <= ' ' }
            name = en
        } else  {
            // "[0](解决方案)solution" gives index 0, cn 解决方案 and en solution, and a missing id keeps
            // Int.MAX_VALUE.
            index = m.group("id")?.toInt() ?: Int.MAX_VALUE
            en = m.group("en") ?: ""
            cn = m.group("cn") ?: ""
            name = en
        }
        block(index, name, cn, en)
    }
}
/**
 * Prints cleanName results for samples with and without id, label, spaces, commas and Latin-only
 * parentheses.
 */
fun main(args: Array<String>){

    Extentions.cleanName("[0](解决方案)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("[0]solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(解决方案)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(解决方案id)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(xx解决方案)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(解决 方案)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(解决,方案)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }
    Extentions.cleanName("(error)solution") {
        i, n, cn, en ->  println(" i = ${i} \tn = ${n} \tcn = ${cn} \ten = ${en}")
    }

}
