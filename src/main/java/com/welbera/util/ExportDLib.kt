/*
 * Chooses a native-library folder for the current OS and architecture, then hands it to
 * ResourceUtil for export.
 */
package com.welbera.util

object ExportDLib {
    var basePath: String = "dlib/"

    fun path():String{

        val arch = System.getProperty("os.arch");
        val name = System.getProperty("os.name");
        return name.toLowerCase().run {
            when {
                // For example, os.name "Windows 10" with os.arch "amd64" gives "dlib/dllx64".
                startsWith("win") -> if (arch.contains("64")) "${basePath}dllx64" else "${basePath}dllx86"
                else -> if (arch.contains("64")) "${basePath}sox64" else "${basePath}sox86"
            }
        }

    }

    fun export(){
        val path = path()
        // The regex takes any resource below /path, with "." as the second argument.
        ResourceUtil.outPutResource("^/$path/.+",".","/$path");
    }

}
