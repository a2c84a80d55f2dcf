/*
 * A null input fails at !! inside output.use, so the output is still closed.
 */
package com.welbera.util

import java.io.InputStream
import java.io.OutputStream

object StreamUtil {

    // 把输入流全部写入输出流，完成后关闭两个流
    fun pipe(input: InputStream?, output: OutputStream) {
        output.use { out -> input!!.use { it.copyTo(out) } }
    }
}
