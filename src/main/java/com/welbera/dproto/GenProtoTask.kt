/*
 * Generates Kotlin and Groovy source files from a protocol set read from the DProto folder under
 * the project directory. run calls initFolder first, which sets projectPath, apiSet and protoPath,
 * the shared state every generator relies on. A generator called before that fails on the !!
 * applied to apiSet. genDTO, genScript and genProto then each walk apiSet's link index, skip the
 * protocol named "base" and write one file per protocol. These are DTO classes, Groovy script
 * classes, and ProtoOpt subclasses with rend and parse. With the debug property set, each
 * generator stops after its first written protocol.
 */
package com.welbera.dproto

import com.welbera.dragon2.proto.ProtocolRenderCoder
import com.welbera.proto.Protocol
import com.welbera.proto.ProtocolSet
import com.welbera.proto.Util
import com.welbera.proto.loader.FileLoader
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap
import com.welbera.util.KClass
import com.welbera.util.KFile
import com.welbera.util.StringUtil
import java.io.File
import java.io.IOException
import java.util.regex.Pattern
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * = 1.输出脚本源文件
 * = 2.输出 proto 类
 **/
class GenProtoTask {

    private val logger : Logger = LoggerFactory.getLogger(GenProtoTask::class.java)
    private var projectPath: String? = null
    private var protoPath : String? = null
    private var  apiSet : ProtocolSet? = null

    /**
     * Only the exact string "true" enables debug mode; an absent property falls back to "false".
     */
    val isDebug : Boolean
        get() = "true" == System.getProperty("com.welbera.dproto.debug","false")

    /**
     * initFolder must run first, because it loads apiSet and clears and recreates the script and
     * proto folders that the later steps write into.
     */
    public fun run() {
        initFolder()
        genDTO()
        genScript()
        genProto()
    }

    fun genDTO() {
        val ps = apiSet?.getLinkIndex()
        // The !! throws NullPointerException when initFolder has not loaded apiSet.
        for( n in  ps!!.keys ) {
            val p = ps[n]!!

            val name = p.info.name

            if( "base" == name )
                continue

            // The same "DTO" prefix is rebuilt inside createDTOClassFile for the file's class
            // name, so both names match.
            val cName = "DTO${name}"
            createDTOClassFile( cName , p )

            if( isDebug )
                break
        }
    }

    /**
     * Declares one nullable property per section key. A nested wrap gets the capitalized key as
     * its type, and a leaf gets ByteArray; for example, wrap key "userInfo" becomes property
     * userInfo: UserInfo? and leaf key "Token" becomes token: ByteArray?.
     */
    private fun fullProperties(kclass : KClass , wrap : SectionWrap ) {
        for( s in wrap.sections.keys ) {
            val ss = wrap.sections[s]

            val type = if (ss is SectionWrap) "${s.capitalize()}?" else "ByteArray?"

            kclass.property( type , s.decapitalize() )
        }
    }

    /**
     * Recurses depth first, emitting one inner class per nested wrap. Each class takes its
     * enclosing class as the wrapper constructor argument and is filled with properties, deeper
     * classes and then methods before close ends it.
     */
    private fun fullInnerClass(kclass : KClass , wrap : SectionWrap ) {
        for( s in wrap.sections.keys ) {
            val ss = wrap.sections[s]

            if( ss is SectionWrap ) {
                val c = kclass.innerClass(s.capitalize() , construct = "private val wrapper : ${kclass.name}" , z = true )

                fullProperties( c , ss)

                fullInnerClass( c , ss )

                fullMethods( c , ss , kclass.name )

                c.close()
            }
        }
    }

    /**
     * Nested wraps get build, new...Builder and get methods. Leaves get binary, string and hex
     * getters plus a setter whose return type is the class itself. wrapper is passed only for
     * inner classes, so only they get closeBuilding; every class gets toSoup and fullFromSoup.
     */
    fun fullMethods(kclass : KClass , wrap : SectionWrap  , wrapper : String? = null ) {
        for( s in wrap.sections.keys ) {
            val ss = wrap.sections[s]

            if( ss is SectionWrap ) {
                //拼凑 build
                kclass.function("build${s.capitalize()}" , "" , s.capitalize() , false , BuildMethodBody( s ) )

                //拼凑 newBuilder
                kclass.function("new${s.capitalize()}Builder" , "" , s.capitalize() , false , NewBuilderMethodBody( s ) )

                //拼凑 get
                kclass.function("get${s.capitalize()}" , "" , "${s.capitalize()}?" , false , GetMethodBody( s ) )

            } else {
                //拼凑 getAsBin
                kclass.function("get${s.capitalize()}AsBin" , "" , "ByteArray?" , false , GetMethodBody(s) )

                //拼凑 getAsStr
                kclass.function("get${s.capitalize()}AsStr" , "" , "String?" , false , GetAsStrMethodBody(s) )

                //拼凑 getAsHex
                kclass.function("get${s.capitalize()}AsHex" , "" , "String?" , false , GetAsHexMethodBody(s) )

                //拼凑 set
                kclass.function("set${s.capitalize()}" , "bytes : ByteArray" , kclass.name , false , SetMethodBody(s) )

                // Any section that is not a SectionWrap is treated as a leaf, and a different type
                // would throw ClassCastException here.
                val sv = ss as SectionValue

                if( sv.getOptions() != null ) {
                    val clsName = "${s.capitalize()}Options"

                    var bs  = StringBuilder()
                    for( op in sv.getOptions() ) {
                        // The enum constant is "OPV" plus the option name with punctuation,
                        // brackets, underscores, hyphens, dots, whitespace and '|' stripped; for
                        // example, "a-b c" gives OPVabc.
                        val n = "OPV${op.name}".replace(Regex("[。|：|:|、|；|;|(|)|_|\\-|,|，|（|）|\$|?|#|\\s|\\.]") , "")

                        // The option bytes are embedded as a hex literal and decoded back at
                        // runtime through Util.hexString2Bytes, so each constant carries the exact
                        // option value.
                        bs.append( "\r\n\t\t\t\t${n}(Util.hexString2Bytes(\"${Util.bytes2HexString( op.value)}\")),")
                    }

                    val cls = """

                    enum class ${clsName}( val bin : ByteArray ) {
                        $bs
                    }
                    """.trimIndent()

                    kclass.block( cls )

                    //拼凑 getXXXCn
                    kclass.function("get${s.capitalize()}Cn" , "" , "String?" , false , GetCnMethodBody( s , sv ) )

                    //拼凑 getXXXOptionIndex
                    kclass.function("get${s.capitalize()}OptionIndex" , "" , "Int?" , false , GetOptionIndexMethodBody( s , sv ) )
                }
            }

        }

        //拼凑 closeBuilding
        if( wrapper != null ) {
            // Returns the enclosing class type so a nested builder chain can step back out to its
            // parent.
            kclass.function("closeBuilding" , "" , wrapper , false , CloseBuildingMethodBody )
        }

        //拼凑 toSoup
        kclass.function("toSoup" , "" , "Map<String, Any?>" , false , ToSoupMethodBody(wrap) )

        //拼凑 fullFromSoup
        kclass.function("fullFromSoup" , "soup : Map<String, Any>" , kclass.name , false , FullFromSoupMethodBody(wrap) )
    }

    /**
     * Writes DTO<protocol> under protoPath/dto in package <set name>.dto, with Req and Res inner
     * classes built from the request and response sections. fullMethods gets no wrapper here, so
     * neither top-level class has closeBuilding.
     */
    fun createDTOClassFile( name: String , p: Protocol) {

        val dir = "$protoPath/dto"
        val file = "${apiSet!!.getName()}.dto"
        val cls = "DTO${p.info.name}"

        val kfile = KFile( dir , file , cls , "kt" )

        kfile.import("java.nio.ByteBuffer;")
        kfile.import("${apiSet!!.getName()}.script.*;")
        kfile.import("com.welbera.proto.section.*;")
        kfile.import("com.welbera.proto.*;")
        kfile.import("com.welbera.*;")

        val klass = kfile.`class`(name)

        //生成请求 DTO
        val req = klass.innerClass("Req")
        fullProperties( req , p.req )
        fullInnerClass( req , p.req)
        fullMethods( req , p.req  )
        req.close()

        //生成响应 DTO
        val res = klass.innerClass("Res")
        fullProperties( res , p.res )
        fullInnerClass( res , p.res )
        fullMethods( res , p.res )
        res.close()

        kfile.save()
    }


    /**
     * Pairs each protocol's converted script body with functions derived from the :if attributes
     * of its XML, and writes both into one Groovy class.
     */
    fun genScript() {
        val ps = apiSet?.getLinkIndex()
        for( n in  ps!!.keys ) {
            val p = ps[n]
            val name = p!!.info.name

            if( "base" == name )
                continue

            val clsName = "ScriptFor${name}"

            val scriptFromScript = formatS( p.script )
            val scriptFromXml = xmlToFun( p.info.xml )

            createScriptClassFile( apiSet!!.getName() , clsName , scriptFromScript , scriptFromXml )

            if( isDebug )
                break
        }
    }

    fun genProto() {
        val ps = apiSet?.getLinkIndex()
        for( n in  ps!!.keys ) {
            val p = ps[n]
            val name = p!!.info.name

            if( "base" == name )
                continue

            logger.info("生成协议文件 {} （Kotlin 版本）" , p.info.name )

            gen( p)

            if( isDebug )
                break
        }
    }

    /**
     * Writes Proto<protocol> in package <set name>.proto as a ProtoOpt subclass. The generated
     * rend and parse bodies come from the render and parser coders.
     */
    fun gen( p : Protocol ) {
        val dir = "$protoPath/proto"
        val file = "${apiSet!!.getName()}.proto"
        val cls = "Proto${p.info.name}"

        val kfile = KFile( dir , file , cls , "kt" )

        kfile.import("java.nio.ByteBuffer");
        kfile.import("${apiSet!!.getName()}.script.*");
        kfile.import("com.welbera.proto.section.*");
        kfile.import("com.welbera.proto.*");
        kfile.import("com.welbera.*");

        val po = kfile.`class`( kfile.name , ": ProtoOpt()")

        po.function( "rend" , "params : MutableMap<String, Any>" , "ByteBuffer" , true ) {
            val rendCode = ArrayList<String>()

            // The generated rend uses a fixed 10240-byte buffer, so a packet always fits the
            // two-byte length header written below.
            rendCode.add("\tval bs = ByteBuffer.allocate(10240)")
            rendCode.add("\tval script = ScriptFor${p.info.name}()")
            rendCode.add("\tscript.`\$packet` = params")

            rendCode.add( ProtocolRenderCoder(p).rend().toString() )

            // The generated code stores the length of everything after the first two bytes into
            // those bytes, high byte first, using absolute puts that leave the position unchanged.
            // For example, position 302 gives len 300, so byte0 is 1 and byte1 is 44.
            rendCode.add("""
        val len = bs.position() - 2
        bs.put(0, (0xFF and len / 256).toByte())
        bs.put(1, (0xFF and len % 256).toByte())
        return bs
        """ );

            rendCode
        }

        po.function( "parse" , "bb : ByteBuffer, params : MutableMap<String, Any>?" , "Packet" , true ) {
            val parseCode  = ArrayList<String>()

            // The generated parse flips the buffer, so the caller must hand it over still in write
            // mode, positioned just past the received bytes.
            parseCode.add("\tbb.flip()")
            parseCode.add("\tval script = ScriptFor${p.info.name}()")
            parseCode.add("\tval root = SectionWrap()")
            parseCode.add("\tscript.`\$final` = root")
            parseCode.add("\tscript.`\$packet` = params")
            parseCode.add( ProtocolParserCoder(p).parse().toString() )
            // Only the root section tree carries parsed data; the other Protocol fields are null
            // and the name is empty.
            parseCode.add("\treturn Packet(Protocol(null,null,null, root, \"\"))")

            parseCode
        }

        kfile.save()
    }

    @Throws(IOException::class)
    fun createScriptClassFile(proto : String , className : String , scriptFromScript : String , scriptFromXml : String ) {
        // proto is the package prefix. Any existing ClassName.groovy is overwritten, and every
        // line ends in CRLF.
        val dir = "$protoPath/script"

        val file = "$className.groovy"

        val sf = File( dir , file )

        val sb = StringBuilder()
        sb.append("package ${proto}.script\r\n")
        sb.append("\r\n")
        sb.append("\r\n")
        sb.append("import com.welbera.proto.*\r\n")
        sb.append("\r\n")
        sb.append("\r\n")
        sb.append("public class $className extends R {\r\n")
        sb.append(scriptFromScript).append("\r\n")
        sb.append(scriptFromXml).append("\r\n")
        sb.append("}")

        sf.writeText(sb.toString())
    }

    /**
     * For each line containing :if, the function name comes from the most recent line containing
     * '<': it is the text between '<' and the next space. The body is the quoted :if value. For
     * example, <amount :if="x>0"> yields def amount(){ try{ return x>0}... }.
     */
    fun xmlToFun( xml: String ) : String{
        val sb  = StringBuilder();
        var line: String? = null
        try {

            for( l in xml.lines()) {
                // 记住最近的标签行, :if 可能写在标签的后续行里
                if( l.contains("<") )
                    line = l
                val first = l.indexOf(":if");
                if( first < 0 )
                    continue;

                // If :if appears before any '<' line, line is null and this throws
                // NullPointerException. A tag with no space after '<' makes indexOf return -1 and
                // substring throw. Neither is caught, since only IOException is handled.
                val funName = line!!.substring(line.indexOf("<", 0) + 1, line.indexOf(" ", line.indexOf("<", 0)));
                val s1 = l.replace(":if=\"", "&");
                val f = s1.indexOf("&", 0);
                val e = s1.indexOf("\"", f);

                val funCont = s1.substring(f+1 , e );

                // Conditions that already contain "()" produce no generated function.
                if( funCont.contains("()") )
                    continue;

                sb.append("def " + funName + "(){\r\n" +
                        "  try{ return " + funCont + "}catch(Exception e){e.printStackTrace();}\r\n" +
                        "}" +StringUtil.Separator );
            }
        } catch (e: IOException) {
            e.printStackTrace();
        }

        return sb.toString()
    }


    //脚本语法转换为 groovy 脚本语法，并给每行加缩进
    fun formatS(content: String): String {
        // Rewrites "function " as "public Object " and "var " as "def ", then prefixes every line
        // with a tab; for example, "var a = 1" becomes "\tdef a = 1".
        var script = content

        script = script.replace(Regex("function\\s"), "public Object ")

        script = script.replace( Regex("var\\s"), "def ")

        val p = Pattern.compile("^", Pattern.MULTILINE);
        val m = p.matcher(script);

        return m.replaceAll("\t");
    }


    /**
     * Appends Kotlin source that fills f's JSON object with mock data. Map wraps become JSONObject
     * and other wraps become JSONArray, each attached to the parent under its en name and filled
     * recursively.
     */
    fun fullMap(sb: StringBuffer, f: SectionWrap) {
        val sections = f.getSections()!!
        for ((key, value) in sections) {
            if (value is SectionWrap) {
                if ("Map" == value.getType()) {
                    sb.append("val ${value.en} = JSONObject()")
                } else {
                    sb.append("val ${value.en} = JSONArray()")
                }
                sb.append(StringUtil.Separator)
                sb.append("${f.en}.put(\"${value.en}\", ${value.en})")
                sb.append(StringUtil.Separator)

                if ("Map" == value.getType()) {
                    // A Page map gets paging fields: pageNumber and pageSize come from request
                    // parameters with defaults 1 and 10, plus fixed totalPage 10 and totalRow 100.
                    if("Page" == value.mock) {
                        sb.append("${value.en}.put( \"pageNumber\", MockUtil.defInt( it.request().getParam(\"pageNumber\") , 1) )")
                        sb.append(StringUtil.Separator)
                        sb.append("${value.en}.put( \"pageSize\", MockUtil.defInt( it.request().getParam(\"pageSize\") , 10) )")
                        sb.append(StringUtil.Separator)
                        sb.append("${value.en}.put( \"totalPage\", 10 )")
                        sb.append(StringUtil.Separator)
                        sb.append("${value.en}.put( \"totalRow\", 100 )")
                        sb.append(StringUtil.Separator)
                    }
                    fullMap(sb, value)
                } else {
                    fullList(sb, value)
                }
            } else {
                val sv = value as SectionValue

                // Inside a Page map the four paging leaves are skipped, so the values emitted
                // above are not generated a second time.
                if( "Page" == f.mock  &&  ( "pageNumber" == sv.en  || "pageSize" == sv.en || "totalPage" == sv.en || "totalRow" == sv.en  ) ) {
                    continue
                }

                if (sv.hasOptions()) {
                    val params = StringBuffer()
                    for (m in sv.getOptions()) {
                        params.append(",")
                        // Each option adds a value and probability pair, with option bytes decoded
                        // in the default charset and a missing probability set to 1.0. For
                        // example, A with 0.3 and B with none gives choise("String"
                        // ,"A",0.3,"B",1.0).
                        params.append("\"" + String(m.value) + "\"")
                        params.append(",")
                        params.append("" + (m.probability ?: 1.0))
                    }
                    sb.append("${f.en}.put( \"${sv.en}\", MockUtil.choise(\"String\" ${params.toString()}) )")
                } else {
                    sb.append("${f.en}.put( \"${sv.en}\", MockUtil.gen(\"String\", \"${sv.mock}\", ${sv.minLen}, ${sv.maxLen}, null, null, null) )")
                }
                sb.append(StringUtil.Separator)
            }
        }
    }

    /**
     * A list is modeled on its first section only; empty sections make next() throw
     * NoSuchElementException.
     */
    fun fullList(sb: StringBuffer, f: SectionWrap) {
        val sections = f.getSections()!!

        val value = sections.entries.iterator().next().value
        if (value is SectionWrap) {
            // nextInt(20) yields 0 to 19 and the range is inclusive, so the generated loop runs
            // between 1 and 20 times.
            sb.append("for( i in 0..Random().nextInt(20) ) {")
            sb.append(StringUtil.Separator)
            sb.append("val ${value.en} = JSONObject()")
            sb.append(StringUtil.Separator)

            sb.append("${f.en}.add(${value.en})")
            sb.append(StringUtil.Separator)

            fullMap(sb, value);

            sb.append(StringUtil.Separator)
            sb.append("}")
            sb.append(StringUtil.Separator)
        } else {
            sb.append("for( i in 0..Random().nextInt(20) ) {")
            sb.append(StringUtil.Separator)

            val sv = value as SectionValue

            if (sv.hasOptions()) {
                val params = StringBuffer()
                for (m in sv.getOptions()) {
                    params.append(",")
                    params.append("\"" + String(m.value) + "\"")
                    params.append(",")
                    params.append("" + (m.probability ?: 1.0))
                }
                sb.append("${f.en}.add( MockUtil.choise(\"String\" ${params.toString()}) )")
            } else {
                sb.append("${f.en}.add( MockUtil.gen(\"String\", \"${sv.mock}\", ${sv.minLen}, ${sv.maxLen}, null, null, null) )")
            }
            sb.append(StringUtil.Separator)
            sb.append(StringUtil.Separator)
            sb.append("}")
            sb.append(StringUtil.Separator)
        }
    }

    /**==============完成协议文件的提取=================**/

    fun initFolder() {
        // The workdir system property, with backslashes converted to slashes, takes precedence
        // over the JVM's user.dir.
        var workdir = System.getProperty("workdir")
        if( workdir != null ) {
            projectPath = workdir.replace("\\","/")
        }  else {
            projectPath = System.getProperty("user.dir")
        }

        val hasApi = File( projectPath , "DProto" ).exists()
        if( !hasApi ) {
            val s : String = "项目目录 $projectPath 下没有 DProto 协议包"
            println(s)
            // Without a DProto folder the process exits with status -1 before any state is set.
            System.exit(-1)
        }

        val apiFolder = "$projectPath/DProto"
        apiSet = ProtocolSet( FileLoader(apiFolder) )

        println("初始化 proto 目录...")

        // Package dots become folders; for example, set name a.b.c gives
        // <project>/src/main/java/a/b/c.
        protoPath = "$projectPath/src/main/java/${apiSet!!.name.replace("." , "/")}"

        val scripts = File( protoPath , "script")
        val protos  = File( protoPath , "proto")//存放生成的 proto 文件

        //如果文件夹存在，就删除
        if( scripts.exists() ) {
            // Generated script and proto folders are emptied so files from deleted protocols
            // disappear; the dto folder is not cleared here.
            scripts.deleteRecursively()
        }
        scripts.mkdirs()

        //如果文件夹存在，就删除
        if( protos.exists() ) {
            protos.deleteRecursively()
        }
        protos.mkdirs()
    }


}

/**
 * Configuration comes only from the workdir and debug system properties; args is not read.
 */
fun main(args: Array<String>) {
    GenProtoTask().run()
}
