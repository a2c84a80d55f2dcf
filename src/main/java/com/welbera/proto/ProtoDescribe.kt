/*
 * Holds the index, en and cn that cleanName extracts from one descriptor string, and only this
 * class can set them.
 */
package com.welbera.proto

// 协议片段描述
class ProtoDescribe(describe : String) {
    var index  = Int.MAX_VALUE
        private set
    var en : String ? = null
        private set
    var cn : String ? = null
        private set

    init {
        Extentions.cleanName(describe) {
            i, name, cn, en ->
                this.index = i
                this.en = en
                this.cn = cn
        }
    }
}
