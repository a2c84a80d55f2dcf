/*
 * Builds one small source file with KFile and one with JFile through the same sequence of calls:
 * import, class, property, function, inner class, close and save. Each test then compares the
 * saved lines, with blanks dropped, to the exact expected text, including tabs and spacing.
 */
package com.welbera.util

import com.welbera.util.jcodegen.JFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class CodeGenTest {

    @Test
    fun kotlinFile(@TempDir dir: File) {
        val file = KFile(dir.path, "a.b", "Demo", "kt", createPkgFolders = true)
        file.import("java.io.File")
        val demo = file.`class`("Demo", ": Base()")
        demo.property("Int", "n", "1")
        demo.function("twice", "x : Int", "Int") { arrayListOf("return x * 2") }
        val inner = demo.innerClass("Inner", construct = "val o : Demo", externs = ": Base()")
        inner.property("String?", "s")
        inner.close()
        file.save()

        // With createPkgFolders = true, package a.b becomes folders a/b under dir. Blank lines are
        // filtered out, so only content and indentation are compared.
        val lines = File(dir, "a/b/Demo.kt").readLines().filter { it.isNotBlank() }
        assertEquals(listOf("package a.b", "import java.io.File", "class Demo : Base() {", "\tprivate var n : Int = 1",
                "\t fun twice( x : Int ) : Int {", "\t\treturn x * 2", "\t}",
                "\tpublic class Inner (val o : Demo) : Base() {", "\t\tprivate var s : String? = null", "\t\t}", "}"), lines)
    }

    @Test
    fun javaFile(@TempDir dir: File) {
        val file = JFile(dir.path, "a.b", "Demo")
        file.addImport("java.util.List;")
        val demo = file.addClass("Demo", "extends Base")
        demo.property("int", "n", "1", "private", true)
        demo.function("twice", "int x", "int", arrayListOf("return x * 2;"))
        val inner = demo.innerClass("Inner", "Base", "public")
        inner.property("String", "s")
        inner.close()
        file.save()

        // JFile was given no package-folder option, and its output is read straight from dir.
        val lines = File(dir, "Demo.java").readLines().filter { it.isNotBlank() }
        assertEquals(listOf("package a.b;", "import java.util.List;", "public class Demo extends Base {", "\tprivate static int n = 1;",
                "\tpublic int twice( int x ) {", "\t\treturn x * 2;", "\t}",
                "\tpublic static class Inner extends Base {", "\t\tprivate String s = null;", "\t\t}", "}"), lines)
    }
}
