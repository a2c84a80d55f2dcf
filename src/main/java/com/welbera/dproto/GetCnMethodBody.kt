/*
 * Emits a body that maps the field's bytes to an option name. Each option becomes one if that
 * compares hex strings, tested in option order so the first match wins. The method returns null
 * when the field is unset or no option matches.
 */
package com.welbera.dproto

import com.welbera.proto.Util
import com.welbera.proto.section.SectionValue

class GetCnMethodBody(val s: String, val sv: SectionValue) : () -> java.util.ArrayList<String> {
    override fun invoke(): java.util.ArrayList<String> {

        val l = arrayListOf("if( null == ${s.decapitalize()} ) { return null }")

        sv.options.forEach {
            l.add(
                    """

                            if(  "${Util.bytes2HexString(it.value)}".equals(Util.bytes2HexString(this.${s.decapitalize()}) )  ) {

                                return "${it.name}"

                            }

                            """.trimIndent()
            )
        }

        l.add(
                "return null"
        )

        return l

    }
}
