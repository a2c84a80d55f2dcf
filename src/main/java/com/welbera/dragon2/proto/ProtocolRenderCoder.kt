/*
 * Generates Kotlin source text that writes a protocol's request sections into a buffer named bs.
 * rend walks the request tree through output, which opens a with block for each wrapper section
 * and hands each value section to getValue. getValue emits code for one field, picking its source
 * from the declaration: fixed bytes, an option index, a script call or the caller's value. Fields
 * marked :final are only reserved as zero bytes during the walk and collected in doLater. The
 * insertion order of doLater doubles as the finalAt slot index, so rend can append code that seeks
 * back and fills those fields once every other field is written.
 */
package com.welbera.dragon2.proto

import com.welbera.proto.Protocol
import com.welbera.proto.ProtocolInfo
import com.welbera.proto.Util
import com.welbera.proto.section.Section
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap
import com.welbera.util.StringUtil

import javax.script.Bindings
import javax.script.ScriptEngine
import javax.script.ScriptException
import javax.script.SimpleBindings

class ProtocolRenderCoder(protocol: Protocol) {

    private val protocol = protocol.clone()

    /**
     * 渲染
     */
    fun rend(): StringBuffer {
        // 包体内容
        val section = this.protocol.req
        // 用于保存 需要稍后填充的 :final 字段
        val doLater = LinkedHashMap<String, SectionValue>()
        val bb = StringBuffer()
        output( this.protocol.info, "\$packet", bb , section , section, doLater)
        // Without any :final field, the generated code needs neither the finalAt map nor the fill
        // step.
        if (doLater.isEmpty()) return bb
        // 其他字段写完后, 把 :final 的值填入保留的位置
        bb.insert(0, "${StringUtil.Separator}\t\tval finalAt = HashMap<Int, Int>()")
        // Index i matches the slot getValue stored as doLater.size - 1, since both follow
        // insertion order, and names are full dotted paths such as $packet.head.len. The fill code
        // saves the end position, writes at the reserved offset, then restores the end so later
        // fills and the final position stay correct.
        doLater.entries.forEachIndexed { i, (name, sv) ->
            val fs = formatOf(sv, getLen(sv))
            bb.append("""
            // 填入 $name
            finalAt[$i]?.also { at ->
            val end = bs.position()
            bs.position(at)""" + putScript(name.substringAfterLast('.'), sv.finalValue, fs) + """bs.position(end)
            }
            """)
        }
        return bb
    }


    /**
     * 获取协议的包装字段 或者 值字段的解析代码
     */
    private fun output( info: ProtocolInfo,  sname: String, bb: StringBuffer , root: Section , section: Section, doLater : LinkedHashMap<String, SectionValue> ) : Boolean{
        var repeat = false
        val sep = StringUtil.Separator+"\t"+"\t"
        when( section ){
            is SectionWrap -> {
                bb.append(sep+"// 解析 ${section.en} , 是包装字段。")
                // The root wrapper named packet reads from params, while each nested wrapper reads
                // its own map by name from the enclosing scope.
                if( "packet" == section.en){
                    bb.append(sep+" with( params ){ ")
                }else{
                    bb.append(sep+" with( get(\"${section.en}\") as Map<String, Any> ){ ")
                }
                // Children are emitted in the key order of sections, and that order becomes the
                // byte order of the packet. The recursive call sits before || so it still runs for
                // every child after repeat is true.
                section.sections.keys.forEach {  name->
                    repeat = output(info,"${sname}.$name", bb , root, section.getSection(name), doLater ) || repeat
                }
                bb.append(sep+"} // end with ${section.en}")
            }
            else -> {
                val sv = section as SectionValue
                val len = getLen( sv )
                bb.append(sep+"\t// 解析 $sname, 是值字段。len = ${len}")
                getValue( info, sname, doLater, bb,sv,len )
            }
        }
        bb.append( StringUtil.Separator)
        bb.append( StringUtil.Separator)
        return repeat
    }



    /**
     * Evaluates script followed by the scriptReload expression, with data bound as $packet. It
     * returns the result when that is a Boolean, and false when there is no scriptReload, the
     * result is not Boolean, or eval throws ScriptException. The catch blocks inside the script
     * only print, so they also lead to false.
     */
    private fun reload( name : String, engine: ScriptEngine, script : String, data : Any?, sv: Section): Boolean {

        val bindings = SimpleBindings()
        bindings.put("\$packet",data)
        sv.scriptReload?.also{
            try {
                val s = "%s \r\n try{ return %s}catch(MissingPropertyException mpe){System.out.println(\"没有找到属性: \" + mpe.getProperty());}catch(Exception e){e.printStackTrace();}"
                val s1 = java.lang.String.format( s, script, sv.scriptReload  )
                val ret = engine.eval(s1 , bindings)
                return ( ret as? Boolean ) ?: false
            }catch ( e : ScriptException ){
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Returns at the first matching source: :final reservation, fixed value, options, script
     * value, and otherwise the caller's value from get. The generated local variable takes the
     * last dotted segment of name.
     */
    private fun getValue( info: ProtocolInfo, name: String, doLater: LinkedHashMap<String, SectionValue>, sb: StringBuffer, sv: SectionValue, len: Int?) {
        val names = name.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val nameNum = names.size
        try {
            val funName = sv.scriptIf
            if( funName != null){
                // A scriptIf such as check() calls check, while any other non-null scriptIf calls
                // a script function named after the field itself.
                val fn = if( funName.contains("()") ) { funName.substring(0, funName.length-2) } else names[nameNum - 1]
                sb.append("""

            // 判断字段本次是否存在
            if( script.$fn() as Boolean ){

            """)
            }


            if (sv.finalValue != null) {
                // The slot index is doLater.size - 1 after this insert, so for example the third
                // :final field reserves finalAt[2].
                doLater[name] = sv
                /**
                 * 需要指定长度
                 */
                len ?: throw RuntimeException("$name 包含 :final 段，必指定长度")
                sb.append("""

            // 保留位置 未来才能填入数据
            finalAt[${doLater.size - 1}] = bs.position()
            bs.put( ByteArray(${len}) )
                """)
                return
            }


            sv.value?.also { value ->
                sb.append("""

            // 从协议写死的值获取
            bs.put( Util.hexString2Bytes("${Util.bytes2HexString(value)}") )

            """); return
            }


            if (sv.hasOptions()) { // 可选属性一般传入选项

                sb.append("""
            // 可选属性一般传入选项
            when( get("${names[names.size - 1]}\${'$'}option") as Int){
            """)

                sv.options.forEachIndexed { i, option ->
                    sb.append("""
                $i -> bs.put( Util.hexString2Bytes("${Util.bytes2HexString(option.value)}") )
            """)
                }

                sb.append("""
                else -> {}
            }

            """)

                return
            }

            // fs only matters when the value turns out to be an Int.
            val fs = formatOf(sv, len)


            sv.scriptValue?.also { scriptValue ->


                sb.append("""

            // 从动态函数获取""" + putScript(names[names.size-1], scriptValue, fs))



                return

            }


            // An Int is formatted with fs into ASCII, a Char or Byte becomes a single byte, and
            // any other type leaves the variable null.
            sb.append("""
            // 直接传入值
            try {

                var ${names[names.size-1]} : ByteArray? = null
                val tmp${names[names.size-1]} = get("${names[names.size-1]}")
                when( tmp${names[names.size-1]} ){
                is Int -> ${names[names.size-1]} =  String.format("$fs", tmp${names[names.size-1]}).toByteArray()
                is ByteArray -> ${names[names.size-1]} = tmp${names[names.size-1]}
                is String -> ${names[names.size-1]} =  tmp${names[names.size-1]}.toByteArray()
                is Char -> {
                        ${names[names.size-1]} = ByteArray(1)
                        ${names[names.size-1]}[0] = tmp${names[names.size-1]}.toByte()
                    }
                is Byte -> {
                        ${names[names.size-1]} = ByteArray(1)
                        ${names[names.size-1]}[0] = tmp${names[names.size-1]}
                    }
                null -> ${names[names.size-1]} = null
            }
            """)
            // A required field fails when its value is null, while an optional field simply skips
            // writing.
            if( sv.isRequired ){ // 是否判断必需
                sb.append("""
                if( null == ${names[names.size-1]} ){
                    throw SydApiException("${names[names.size-1]} 是必须字段", -1)
                }else{
                    bs.put( ${names[names.size-1]} )
                }
            """)
            }else{
                sb.append("""
                if( null != ${names[names.size-1]} ){
                    bs.put( ${names[names.size-1]} )
                }
            """)
            }

            sb.append("""
            }catch ( e : Exception ){
                throw SydApiException("${names[names.size-1]} 填充错误", -1)
            }
            """)


        } finally {
            // finally closes the :if block on every return path above, which keeps the generated
            // braces balanced.
            sv.scriptIf?.also { sb.append("""} // end :if """) }
        }




    }




    /**
     * Int 值的格式: format="X" 写十六进制, 有长度时左补 0
     */
    private fun formatOf(sv: SectionValue, len: Int?): String {
        // With len 4 and format X this yields %04X, so 255 renders as 00FF, four ASCII bytes.
        // Without len it yields %d, and 255 renders as 255. The width is a minimum, so a wider
        // number still produces more characters.
        val fc = if( "X" == sv.format) "X" else "d"
        return """${if (len != null) "%0$len" else "%"}${fc}"""
    }

    /**
     * 把脚本函数的返回值写入 bs, Int 按 fs 格式化
     */
    private fun putScript(col: String, expr: String, fs: String) = """
            val $col = script.$expr
            when( $col ){
                is Int -> bs.put( String.format("$fs", $col).toByteArray() )
                is ByteArray -> bs.put( $col )
                is String -> bs.put( $col.toByteArray() )
                is Char -> bs.put( $col.toByte() )
                is Byte -> bs.put( $col )
            }


            """

    /**
     * 解析 :final 段
     */
    private fun finalValue( name : String, engine : ScriptEngine, bindings: Bindings, sv: SectionValue, len : Int?): ByteArray {
        // The expression fills both %s slots: once as the returned value and once in the
        // missing-method message. A null result, which the script's catch blocks also produce,
        // throws instead of reaching formatReturn.
        sv.finalValue?.also {
            val s = """try{ return %s }catch(NullPointerException ne){System.out.println("引用无效的传入值: " + ne.getMessage());}catch(MissingPropertyException mpe){System.out.println("没有找到属性: " + mpe.getProperty());}catch(MissingMethodException e){System.out.println("没有找到方法: %s > " + e.getMethod() + "()");}"""
            val s1 = String.format( s, it, it  )
            try {
                val finalRet = engine.eval(s1, bindings
                )
                if (null != finalRet) {
                    return formatReturn( name, sv.format, len, finalRet)
                }
                throw RuntimeException("$it 表达式执行结果错误")
            } catch (e: ScriptException) {
                // The message comes from the innermost non-script cause found by cleanException.
                throw RuntimeException("$name 填充出错, :final 解析出错, ${cleanException(e)}")
            }
        }; throw RuntimeException("$name 填充出错, 没有 :final 可供填充。")
    }

    private fun cleanException(e : Exception): String {
        // Starts at e.cause rather than e, skips nested ScriptException layers, and returns the
        // first other cause's message. It returns an empty string when the chain ends or that
        // cause has no message.
        var cause : Throwable? = e.cause
        while( cause is ScriptException){
            cause = cause.cause
        }
        return cause?.message ?: ""
    }

    private fun formatReturn(name : String, format : String, len : Int?, ret: Any): ByteArray {
        // Without len, a ByteArray or String passes through and an Int is formatted as %d or %X.
        // With len, an Int is zero-padded to len characters, so len 2 with format X turns 10 into
        // 0A, and a Byte becomes one byte. Other types throw.
        val fc = if( "X" == format) "X" else "d"

        if( null == len  ){
            when( ret ){
                is ByteArray -> return ret
                is String -> return ret.toByteArray()
                is Int -> {
                    val fs = "%$fc"
                    val s = java.lang.String.format( fs, ret )
                    return s.toByteArray()
                }
                else -> throw RuntimeException("未知的类型")
            }
        }else{
            when( ret ){
                is ByteArray -> { if( ret.size != len ){}; return ret }
                is String -> { if ( ret.length != len ){}; return ret.toByteArray() }
                is Int -> {
                    val fs = "%0${len}$fc"
                    val s = java.lang.String.format( fs, ret )
                    return s.toByteArray()
                }
                is Byte -> { val r = ByteArray(1);r[0] = ret; return r }
                else -> throw RuntimeException("未知的类型:"+ret.javaClass)
            }
        }
    }



    /**
     * 获取长度 只能是 len 或者 autoLen
     */
    private fun getLen(sv: SectionValue): Int? {
        // Only a fixed len yields a length, and every other case returns null.
        sv.len?.also { return it }
        sv.scriptAutoLen?.also {

        }
        return null
    }


}
