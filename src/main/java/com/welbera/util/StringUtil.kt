/*
 * The same CRLF value is reachable as a top-level constant or as StringUtil.Separator.
 */
package com.welbera.util

// 生成源码时使用的换行符
const val Separator = "\r\n"

object StringUtil {
    const val Separator = com.welbera.util.Separator
}
