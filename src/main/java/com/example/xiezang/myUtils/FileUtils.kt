package com.example.xiezang.myUtils

import android.content.Context
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {
    /**
     * The app's own external files directory named dirName (created if missing); the internal
     * files directory is used when there is no external storage.
     */
    fun getAppExternalFilePath(context: Context, dirName: String): String {
        val dir = context.getExternalFilesDir(dirName) ?: File(context.filesDir, dirName)
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }

    /**
     * Writes bitmap as a JPEG file at path.
     */
    @Throws(IOException::class)
    fun saveFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
    }
}
