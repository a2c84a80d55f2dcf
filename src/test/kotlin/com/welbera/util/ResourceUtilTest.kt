/*
 * Checks that ResourceUtil.outPutResource copies classpath resources that match a regex into a
 * folder, cutting the given prefix from each path, both from a class folder and from inside a jar.
 */
package com.welbera.util

import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ResourceUtilTest {

    @Test
    fun exportsFromClassesFolder(@TempDir dir: File) {
        val path = ExportDLib.path()
        // Cutting only /$path leaves lib/demo.so, so lib is recreated under dir.
        ResourceUtil.outPutResource("^/$path/.+", dir.path, "/$path", ResourceUtilTest::class.java)
        assertEquals("native library\n", File(dir, "lib/demo.so").readText())
        // 去掉前缀后没有上级目录的资源直接放在目标目录下
        ResourceUtil.outPutResource("^/$path/.+", dir.path, "/$path/lib/", ResourceUtilTest::class.java)
        assertEquals("native library\n", File(dir, "demo.so").readText())
    }

    @Test
    fun exportsFromJar(@TempDir dir: File) {
        // Test.class lives in the JUnit jar, so this covers jar entries byte for byte.
        ResourceUtil.outPutResource("^/org/junit/jupiter/api/Test.class", dir.path, "/org/junit/jupiter/api", Test::class.java)
        val inJar = Test::class.java.getResourceAsStream("Test.class")!!.readBytes()
        assertArrayEquals(inJar, File(dir, "Test.class").readBytes())
    }
}
