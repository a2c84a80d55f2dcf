/*
 * Emits the lines of a toSoup method that maps each section name of the wrap to its data, in the
 * wrap's order. A nested wrap is added through its own toSoup, only when it is non-null. A value
 * section puts its bytes, and a fixed value is put first so a set field overwrites it.
 */
package com.welbera.dproto

import com.welbera.proto.Util
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap

/**
 * Generates the body lines of a method that collects the wrap's sections into a "soup" map.
 */
class ToSoupMethodBody(val wrap: SectionWrap) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {
        val l = arrayListOf("val soup = mutableMapOf<String, Any>()")
        wrap.sections.forEach { (s, any) ->
            when (any) {
                is SectionWrap -> {
                    l.add(
                            """

                        if( null != ${s.decapitalize()} ){
                            soup.put("$s", this.${s.decapitalize()}!!.toSoup() )
                        }

                    """.trimIndent()
                    )
                }
                else -> {
                    val sv = any as SectionValue

                    if (sv.value != null) {
                        l.add(
                                """
                            soup.put("$s", Util.hexString2Bytes("${Util.bytes2HexString(sv.value)}"))
                        """.trimIndent()
                        )
                    }
                    // This string opens the if block, which the add of "}" further down closes
                    // after the optional option-index entry.
                    l.add(
                            """

                        if( null != ${s.decapitalize()} ){


                    """.trimIndent()
                    )
                    l.add(
                            """
                            soup.put("$s", this.${s.decapitalize()}!!)
                    """.trimIndent()
                    )

                    if (sv.options != null) {

                        // The raw string keeps the backslash and ${'$'} yields a dollar sign. The
                        // generated line thus reads "currency\$option", which writes the key
                        // currency$option holding the option index.
                        l.add(
                                """
                            soup.put("$s\${'$'}option", get${s.capitalize()}OptionIndex()!!)
                            """.trimIndent()
                        )

                    }

                    l.add("}")

                }
            }
        }
        l.add("return soup")
        return l
    }

}
