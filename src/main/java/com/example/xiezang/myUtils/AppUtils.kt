package com.example.xiezang.myUtils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

object AppUtils {
    /**
     * The name of the process pid, read from /proc/<pid>/cmdline; null when it cannot be read.
     */
    fun getProcessName(pid: Int): String? {
        return try {
            BufferedReader(FileReader("/proc/$pid/cmdline")).use { reader ->
                reader.readLine()?.substringBefore('\u0000')?.trim()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
