/*
 * Base for loaders that read protocol files under a path. load simply delegates to read, and wrap
 * names a ProtocolInfo by the en part of its file name.
 */
package com.welbera.proto.loader

import com.welbera.proto.ProtoDescribe
import com.welbera.proto.ProtocolInfo

/**
 * 按路径加载协议, 子类实现 read
 */
abstract class Loader(val path: String) : AbstractLoader() {

    // 协议名取文件名(去掉扩展名), 如 [1](查询余额)query.xml 得到 query
    fun wrap(module: List<String>, fileName: String, content: String): ProtocolInfo {
        return ProtocolInfo(ProtoDescribe(fileName.substringBeforeLast('.')).en!!, content)
    }

    abstract fun read(): MutableMap<String, ProtocolInfo>

    override fun load(): MutableMap<String, ProtocolInfo> = read()
}
