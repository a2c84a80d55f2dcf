/*
 * Collects imports and KClass builders for one source file, then writes them out with save.
 * Content is gathered in memory and only touches disk when save runs. The output holds the package
 * line, then the imports, then each class's text in the order the classes were added.
 */
package com.welbera.util

import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList

class KFile(
    val path: String,
    val pkg: String,
    val name: String,
    val ext: String,
    val createPkgFolders: Boolean = false) {

    val clazz = ArrayList<KClass>();
    val `import` = ArrayList<String>();

    fun `import`(clazz: String) {
        `import`.add(clazz);
    }

    fun `class`(name: String, externs: String = ""): KClass {
        val c = KClass(name, externs);
        clazz.add(c)
        return c;
    }

    fun save() {

        // check path
        var folderPath = if(createPkgFolders) {
            File(path, pkg.replace(Regex("\\."),"/"))
        } else {
            File(path);
        }
        if (!folderPath.exists()) {
            folderPath.mkdirs()
        }
        // save
        val cf = File(folderPath.path, name + "." + ext);
        // Any existing file is deleted and recreated, so the save replaces it entirely.
        if (cf.exists()) {
            cf.delete()
        }
        cf.createNewFile();

        val sb = StringBuffer();

        // An empty pkg leaves out the package line.
        if (pkg != "") {
            sb.append("package ${pkg}").append(Separator);
        }

        for (i in `import`) {
            sb.append(Separator).append("import ${i}");
        }

        for (c in clazz) {
            sb.append(Separator).append(c.toString())
        }

        val stream = FileOutputStream(cf);
        // Kotlin's toByteArray encodes as UTF-8.
        stream.write(sb.toString().toByteArray());
        stream.flush();
        stream.close()
    }
}
