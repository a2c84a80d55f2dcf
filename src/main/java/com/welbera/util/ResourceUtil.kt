/*
 * Copies classpath resources whose paths match a regular expression into a directory on disk.
 * outPutResource asks getResources for the matching paths. getResources finds them either by
 * walking the compiled-classes directory with enumerateDir or by reading the entries of the jar
 * that holds the given class. Every returned path begins with "/", so it can be opened as an
 * absolute resource and placed under the target folder after an optional prefix is cut.
 */
package com.welbera.util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.jar.JarFile

object ResourceUtil {

    /**
     * 释放资源文件，到指定位置
     *
     * @param res                  正则匹配jar包中的资源文件地址，可以使用.*匹配所有资源
     * @param target               资源释放目标位置
     * @param cutResourceBasePath  释放时从资源路径中去掉的前缀路径
     * @param clazz                用于定位资源所在classpath的类
     */
    fun outPutResource(res: String, target: String, cutResourceBasePath: String = "", clazz: Class<*> = ResourceUtil::class.java) {
        val targetFile = File(target)
        try {
            // Each path starts with "/", so getResourceAsStream treats it as absolute rather than
            // relative to the package of clazz.
            for (file in getResources(clazz, res)) {
                var fileName = file
                val input: InputStream? = clazz.getResourceAsStream(file)
                /**
                 * 截取特定资源文件前缀路径
                 */
                if ("" != cutResourceBasePath) {
                    // The prefix is cut only when present: with prefix "/web", the path
                    // "/web/a/b.js" becomes "/a/b.js" and is written as target/a/b.js.
                    if (fileName.startsWith(cutResourceBasePath)) {
                        fileName = fileName.substring(cutResourceBasePath.length)
                    }
                }
                // A resource at the root has no parent, so the folder falls back to the target
                // itself.
                val pathName = File(fileName).parent ?: ""
                val folder      = File(targetFile, pathName)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val of = File(targetFile, fileName)
                if (of.exists()) { //如果已经存在 ，则删除后重新拷贝
                    of.delete()
                }
                of.createNewFile()

                val os = FileOutputStream(of)
                StreamUtil.pipe(input, os)
            }
        } catch (e: IOException) {
            // The failure is printed and then rethrown, so callers still see it, and files already
            // written stay on disk.
            e.printStackTrace()
            throw e
        }
    }

    /**
     * 枚举指定目录下的所有文件（包括子目录里面的文件）
     *
     * @param dir 要枚举的目录，为文件时只返回该文件
     * @return 所有文件和子目录
     */
    fun enumerateDir(dir: File?): List<File> {
        // Directories are returned as well as files, each directory before its contents, in
        // depth-first order; a null dir gives an empty list.
        val fileList = ArrayList<File>()
        dir?.let {
            if (dir.isDirectory) {
                val subFiles = dir.listFiles()

                for (subFile in subFiles!!) {
                    fileList.add(subFile)
                    if (subFile.isDirectory) {
                        fileList.addAll(enumerateDir(subFile))
                    }

                }
            } else {
                fileList.add(dir)
            }
        }
        return fileList
    }


    /**
     * 从所有的resource包中寻找name匹配到的resources内部路径列表
     *
     * @param clazz 从哪个class路径开始扫描
     * @param name regex
     * @return list
     */
    @Throws(IOException::class)
    fun getResources(clazz: Class<*>, name: String): Array<String> {
        // matches needs the whole path to fit, including the leading "/", so ".*\.txt" finds text
        // files but "\.txt" alone matches nothing.
        val reg = Regex(name)
        // A set, so each path appears once; the order of the returned array is not fixed.
        val resources = HashSet<String>()

        val classResourceName = clazz.name.replace(".", "/") + ".class"
        // The URL of the class's own .class resource shows whether it was loaded from a directory
        // or a jar.
        val classResourceURL = clazz.classLoader.getResource(classResourceName)!!
        val classResourcePath = classResourceURL.path

        if (classResourceURL.protocol == "file") {
            // 类来自文件目录：扫描该类所在的classes目录

            val classesDirPath =
                    classResourcePath.substring(
                            classResourcePath.indexOf("/") + if (File.separatorChar == '\\') 1 else 0,
                            classResourcePath.indexOf(classResourceName))
            // The path runs from its first "/" (skipped on Windows, where a drive letter follows)
            // up to the class name, e.g. "/app/classes/com/welbera/util/ResourceUtil.class" gives
            // "/app/classes/".
            val classesDir = File(classesDirPath)
            val files = enumerateDir(classesDir)
            for (f in files) {
                var resourceName = f.absolutePath
                // classesDirPath ends in "/", so cutting at its length minus one keeps that slash:
                // "/app/classes/x.txt" becomes "/x.txt".
                resourceName = resourceName.substring(classesDirPath.length - 1)
                resourceName = resourceName.replace("\\", "/")
                println(resourceName)
                // enumerateDir also lists directories, but they are never returned.
                if (!f.isDirectory && reg.matches(resourceName)) {
                    resources.add(resourceName)
                }
            }
        } else if (classResourceURL.protocol == "jar") {
            // A jar URL path looks like "file:/app/lib.jar!/com/…"; the text from the first "/" to
            // "!" is the jar file, which is percent-decoded before opening.
            val jarPath = classResourcePath.substring(classResourcePath.indexOf("/"), classResourceURL.path.indexOf("!"))
            try {
                val jarFile = JarFile(URLDecoder.decode(jarPath, "UTF-8"))
                val jarEntries = jarFile.entries()

                while (jarEntries.hasMoreElements()) {
                    val jarEntry = jarEntries.nextElement()

                    // 这里统一加上 / 头，方面正则匹配
                    val resourceName = "/" + jarEntry.name
                    if (reg.matches(resourceName) && !jarEntry.isDirectory) {
                        resources.add(resourceName)
                    }
                }
                jarFile.close()
            } catch (ignored: UnsupportedEncodingException) {
            }

        }
        // Any other URL protocol leaves the set empty.
        return resources.toTypedArray<String>()
    }
}
