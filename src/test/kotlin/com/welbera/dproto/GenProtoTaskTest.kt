/*
 * Tests the code generator. The first test copies example/DProto into a temporary directory,
 * points the workdir system property at it and runs GenProtoTask. It then checks text in the
 * generated Groovy script, proto and DTO files under the base package path. The second test builds
 * sections by hand and checks the mock-data lines that fullMap and fullList emit.
 */
package com.welbera.dproto

import com.welbera.proto.section.Option
import com.welbera.proto.section.SectionValue
import com.welbera.proto.section.SectionWrap
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class GenProtoTaskTest {

    @Test
    fun generatesScriptProtoAndDto(@TempDir dir: File) {
        File("example/DProto").copyRecursively(File(dir, "DProto"))
        System.setProperty("workdir", dir.path)
        try {
            GenProtoTask().run()
        } finally {
            // The property is cleared in finally, so it does not leak into other tests even when
            // generation fails.
            System.clearProperty("workdir")
        }
        // The output path follows the package attribute of base, com.example.bank.
        val out = File(dir, "src/main/java/com/example/bank")
        val script = File(out, "script/ScriptForquery.groovy").readText()
        assertTrue(script.startsWith("package com.example.bank.script"))
        assertTrue(script.contains("public class ScriptForquery extends R"))
        // A function from the base script shows up as a public method of the generated script
        // class.
        assertTrue(script.contains("\tpublic Object acctSum()"), "base script, function made a method")
        assertTrue(script.contains("def memo(){") && script.contains("return \$packet.memo != null}"), ":if expression")
        // A section that only has a :len script gets no generated :if method.
        assertTrue(!script.contains("def name("), ":len=\"nameLen()\" is no :if")

        val proto = File(out, "proto/Protoquery.kt").readText()
        assertTrue(proto.startsWith("package com.example.bank.proto"))
        assertTrue(proto.contains("class Protoquery : ProtoOpt()"))
        assertTrue(proto.contains("override fun rend( params : MutableMap<String, Any> ) : ByteBuffer"))
        // The :len script result is cast to Int before it is used as a length.
        assertTrue(proto.contains("val len = script.nameLen() as Int"))

        val dto = File(out, "dto/DTOquery.kt").readText()
        assertTrue(dto.contains("public class Body (private val wrapper : Req)"))
        assertTrue(dto.contains("enum class CurrencyOptions( val bin : ByteArray )"))
        assertTrue(dto.contains("fun getCurrencyOptionIndex(  ) : Int?"))
    }

    @Test
    fun mockFillCode() {
        // mock Name with lengths 2 to 4 must give gen("String", "Name", 2, 4, null, null, null).
        val code = SectionValue().apply { en = "code"; mock = "Name"; minLen = 2; maxLen = 4 }
        val kind = SectionValue().apply {
            en = "kind"
            // The second option has no probability, and the expected choise call lists it as 1.0
            // after A's 0.3.
            options = linkedSetOf(Option("甲", "A".toByteArray(), null, 0.3), Option("乙", "B".toByteArray(), null, null))
        }
        val item = SectionWrap().apply { en = "item"; add(SectionValue().apply { en = "id" }) }
        // A List wrap with a Map item must emit a JSONArray, a JSONObject per item and the add and
        // put lines that link them.
        val list = SectionWrap("List").apply { en = "items"; add(item) }
        // A Page wrap gets a fixed totalRow of 100, and its pageSize is not mocked.
        val page = SectionWrap().apply { en = "page"; mock = "Page"; add(SectionValue().apply { en = "pageSize" }) }
        val root = SectionWrap().apply { en = "data"; add(code); add(kind); add(list); add(page) }

        val sb = StringBuffer()
        GenProtoTask().fullMap(sb, root)
        // The buffer is split on the CRLF separator so that each emitted line can be matched
        // whole.
        val lines = sb.split("\r\n")
        assertTrue(lines.contains("data.put( \"code\", MockUtil.gen(\"String\", \"Name\", 2, 4, null, null, null) )"))
        assertTrue(lines.contains("data.put( \"kind\", MockUtil.choise(\"String\" ,\"A\",0.3,\"B\",1.0) )"))
        // A field without a mock passes the text "null" and null bounds to gen.
        assertTrue(lines.containsAll(listOf("val items = JSONArray()", "data.put(\"items\", items)", "val item = JSONObject()", "items.add(item)", "item.put( \"id\", MockUtil.gen(\"String\", \"null\", null, null, null, null, null) )")))
        assertTrue(lines.contains("page.put( \"totalRow\", 100 )"))
        assertTrue(lines.none { it.startsWith("page.put( \"pageSize\", MockUtil.gen") }, "Page fields come from the request")

        val values = StringBuffer()
        // In a List of plain values, each mock value is added with no key.
        GenProtoTask().fullList(values, SectionWrap("List").apply { en = "tags"; add(kind) })
        assertTrue(values.contains("tags.add( MockUtil.choise(\"String\" ,\"A\",0.3,\"B\",1.0) )"))
        // The buffer is emptied so that the next check sees only the second list's output.
        values.setLength(0)
        GenProtoTask().fullList(values, SectionWrap("List").apply { en = "names"; add(code) })
        assertTrue(values.contains("names.add( MockUtil.gen(\"String\", \"Name\", 2, 4, null, null, null) )"))
    }
}
