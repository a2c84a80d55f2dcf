/*
 * Base class holding a packet field map and a SectionWrap, both null until set.
 */
package com.welbera.proto

import com.welbera.proto.section.SectionWrap

open class R {
    var `$packet`: Map<String, Any>? = null

    var `$final`: SectionWrap? = null
}
