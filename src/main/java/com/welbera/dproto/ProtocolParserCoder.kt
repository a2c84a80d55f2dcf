/*
 * Generates Kotlin source text that parses a packet by walking a cloned protocol section tree.
 * parse starts the recursive walk at the root through input. input opens a nested with block for
 * each wrap section and hands each value section to full, which emits code that reads that field's
 * bytes from a buffer named bb. All output goes into one StringBuffer passed down the recursion,
 * so fields are emitted in the key order of each wrap's sections.
 */
package com.welbera.dproto

import com.welbera.proto.Protocol
import com.welbera.proto.ProtocolException
import com.welbera.proto.ProtocolInfo
import com.welbera.proto.section.Section
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap

import javax.script.ScriptException

class ProtocolParserCoder( protocol: Protocol ){

    private val protocol: Protocol = protocol.clone()

    /**
     * 将 协议定义 与 协议的实现 结合,生成解析协议的代码
     */
    fun parse() : StringBuffer {

        // 结果集
        val bb = StringBuffer()

        try {

            // The escaped dollar gives the literal root path "$packet", and passing res as both
            // root and section makes input emit the with(root) entry block.
            input(protocol.info, "\$packet", bb, protocol.res, protocol.res)

        }catch (pe : ProtocolException){
            println("拦截异常")
            throw pe
        }

        return bb

    }


    /**
     * 判断当前节点是否需要进行解析
     */
    private fun needParse(sname : String, section: Section, sv: SectionValue) : Boolean{

        // 判断是否存在
        val script = section.scriptIf
        // Any section that carries a condition script is reported as not needing parsing; all
        // others return true.
        if( script != null ){
            return false
        }

        return true
    }


    /**
     * 从结构树的根开始解析<br />
     * 这个区段的逻辑是 用上一集 检测是否存在,如果存在就使用本集的节点名称,往下走,然后调用下一集的存在函数
     */
    private fun input(info: ProtocolInfo, sname: String, data: StringBuffer, root : Section, section: Section ){

        // Splits the dotted path, e.g. "$packet.head.len" gives ["$packet","head","len"], and
        // drops trailing empty pieces.
        val names = sname.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val nameNum = names.size

        // Wrap sections open a with block, recurse into each child and then close the block; every
        // other section must be a SectionValue.
        if( section is SectionWrap ){

            // entry
            if( root == section ){
                data.append("""

                with(root){

                """)
            } else {
                // A non-root wrap makes the generated code add a new SectionWrap named by en and
                // scope into it, so its children are added to that wrap.
                data.append("""
                with( add( SectionWrap().apply {
                    en = "${section.en}"
                }) as SectionWrap){

                """)
            }

            // 遍历
            for( name in section.sections.keys ){

                // 再调函数
                val s = "$sname.$name"
                val child = section.getSection( name )

                // The child's path extends the parent's path, e.g. "$packet" plus "head" gives
                // "$packet.head".
                input(info, s, data, root, child )
            }

            // exit
            data.append("""
               } // end with

            """)

        } else {

            val sv = section as SectionValue

            // 判断是否存在 过滤数据
            val script = section.scriptIf
            if( script != null ){

                // 判断函数名
                val funName =  if( script.contains("()") ){
                    // A scriptIf of "hasBody()" gives the function name "hasBody"; without "()"
                    // the field's own last path segment is called instead, e.g. "body" for
                    // "$packet.body".
                    script.substring( 0, script.length - 2 )
                } else {
                    names[nameNum - 1]
                }

                data.append("""

            // 判断字段本次是否存在
            if( script.${funName}() as Boolean ){

            """)

                // 本次是执行
                full( info, sname, data, root, sv )

                // end if
                data.append("""

            } // if
            """)
            } else {
                // Fields without a condition are always parsed.
                full( info, sname, data, root, sv )
            }
        }
    }

    /**
     * The section parameter receives the tree root from input.
     */
    private fun full(info: ProtocolInfo, sname: String, data: StringBuffer, section: Section, sv: SectionValue ) {

        // 全名称
        val names = sname.split(Regex("\\.")).dropLastWhile { it.isEmpty() }.toTypedArray()
        val nameNum = names.size
        // The last path segment becomes the generated en value.
        val col = names[nameNum - 1]

        data.append("""

                // 解析 $sname
            """)

        data.append("""
                add( SectionValue().apply {

        """)

        // 长度 静态还是动态
        if (sv.len != null) {

            // 静态定义获得长度 ,解析
            val len = sv.len
            // A static length is emitted as a literal; a scriptAutoLen is evaluated at runtime;
            // with neither, the length is 0 and an empty array is read.
            data.append("""
                    // 协议中有长度值
                    val len = $len

            """)

        } else if (sv.scriptAutoLen != null) {

            // 脚本获得长度
            data.append("""
                    // 报文内动态获取值
                    val len = script.${sv.scriptAutoLen} as Int

            """)

        } else {

            data.append("""
                    // 报文内动态获取值
                    val len = 0

            """)

        }

        // 是否判断
        if( !sv.isRequired() ){

            // Optional fields are read only when enough bytes remain; otherwise the added
            // SectionValue has nothing set.
            data.append("""

                    if( bb.remaining() >= len ){

                    """)
        }

        // 是否格式化
        if (sv.format == null) {
            // 正常设置

            data.append("""
                    en = "$col"
                    value = ByteArray( len )
                    bb.get(value)

        """)
        } else {
            // 增加格式化

            val format = sv.format
            data.append("""
                    en = "$col"
                    format = "${format}"
                    value = ByteArray( len )
                    bb.get(value)

        """)

        }

        // 拦截
        if( sv.catchError != null ){
            // The generated code ends early unless the first two bytes are both 0x30 or both 0x00;
            // in that case it adds this value and returns a Packet built on the root.
            data.append("""
                    if( (0x30 != value[0].toInt() || 0x30 != value[1].toInt()) && (0x00 != value[0].toInt() || 0x00 != value[1].toInt())){
                        add(this)
                        return Packet(Protocol(null, null, null, root, ""))  // 提前结束
                    }

        """)
        }

        // 非必须时关闭长度判断
        if( sv.isRequired() == false ){
            // This closes the remaining-bytes if opened above, using the same isRequired test so
            // the braces stay balanced.
            data.append("""
                    } // end if
                }) // end apply
                    """)
        } else {
            data.append("""
                }) // end apply
                    """)
        }

    }

    /**
     * Skips the ScriptException wrappers in the cause chain, starting from e.cause, and returns
     * the message of the first other cause, or "" when none is left.
     */
    private fun cleanException(e: Exception): String {
        var t = e.cause
        while( t is ScriptException){
            t = t.cause
        }
        return if (t != null) t.message!! else ""
    }

}
