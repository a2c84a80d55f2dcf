/*
 * Emits the restore lines for each section of the wrap, in the wrap's order. A nested wrap is
 * rebuilt through a new child's fullFromSoup with its own sub-map. A value section takes its soup
 * entry as bytes, unwrapping a PacketSection first.
 */
package com.welbera.dproto

import com.welbera.proto.Util
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap

/**
 * Generates the body lines of a method that fills the wrap's sections back from a "soup" map.
 */
class FullFromSoupMethodBody(val wrap: SectionWrap) : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {

        val l = arrayListOf<String>()

        wrap.sections.forEach { (s, any) ->
            when (any) {
                is SectionWrap -> {
                    l.add(
                            """

                        if( soup.containsKey("$s") ){
                            this.${s.decapitalize()} = ${s.capitalize()}( this ).fullFromSoup( soup.get("$s") as Map<String, Any> )
                        }

                    """.trimIndent()
                    )
                }
                else -> {
                    val sv = any as SectionValue

                    // The fixed value is embedded as a hex literal and assigned before the soup
                    // check. A soup entry therefore overrides it, and an absent entry leaves it in
                    // place.
                    if (sv.value != null) {
                        l.add(
                                """
                            this.${s.decapitalize()} = Util.hexString2Bytes("${Util.bytes2HexString(sv.value)}")
                        """.trimIndent()
                        )
                    }
                    // This string opens the if block and the next add closes it, so the two adds
                    // must stay in order.
                    l.add(
                            """

                        if( soup.containsKey("$s") ){


                    """.trimIndent()
                    )
                    l.add(
                            """
                            this.${s.decapitalize()} = soup.get("$s").let { if (it is PacketSection) it.bytes else it as ByteArray }
                        }

                    """.trimIndent()
                    )

                }
            }
        }
        l.add("return this")

        return l


    }
}
