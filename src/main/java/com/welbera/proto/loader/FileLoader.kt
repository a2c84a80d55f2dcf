/*
 * Loads protocol definitions from a local folder tree into a map keyed by protocol name. read
 * checks the root, then pickProto walks it recursively. The walk carries the list of directory
 * names leading to each file and hands that list, the file name and the file text to wrap. Each
 * ProtocolInfo is stored under its own name.
 */
package com.welbera.proto.loader

import com.welbera.dproto.GenProtoTask
import com.welbera.proto.ProtocolInfo

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

import org.slf4j.LoggerFactory

/**
 * 从本地文件夹加载协议
 */
class FileLoader(path: String):
        Loader(path){

        private val logger = LoggerFactory.getLogger(GenProtoTask::class.java)

        // 递归读取文件夹下的协议文件，子目录名作为模块路径
        @Throws(FileNotFoundException::class)
        private fun pickProto(path: List<String>,folder: File,ret:MutableMap<String,ProtocolInfo>) {
            // Throws NullPointerException if the folder cannot be listed.
            for(file in folder.listFiles()!!){
                if(file.isFile){
                    val content = file.readText();
                    var info: ProtocolInfo
                    // Files directly in the root get an empty module list.
                    if(path.isEmpty()){
                        info = wrap(ArrayList(), file.name, content)
                    }
                    else{
                        val module = ArrayList(path)
                        // The innermost directory name is dropped from the module list, so
                        // root/a/b/x passes module [a] and file name x to wrap.
                        module.removeAt(path.size-1)
                        info = wrap(module, file.name, content)
                    }

                    // If two files yield the same name, the one visited later replaces the
                    // earlier.
                    ret.put(info.name, info)
                    logger.info("FileLoder proto={} file={}",info.name,file.absolutePath)


                }else if(file.isDirectory){
                    val spath = LinkedList(path)
                    spath.add(file.name)
                    pickProto(spath, file,ret)
                }
            }
        }

        override fun read():MutableMap<String,ProtocolInfo>{
            val ret = HashMap<String,ProtocolInfo>()
            try {
                val folder = File(path)
                // A missing root, or one that is a file, raises RuntimeException, which the
                // IOException handler does not catch.
                if(!folder.exists() || !folder.isDirectory){
                    throw RuntimeException("请检查 FileLoader 路径 :${path}")
                }
                pickProto(ArrayList(), folder,ret)
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
            return ret
        }





}
