/*
 * Downloads a URL to a file asynchronously with one shared OkHttp client. The body is streamed in
 * 8 KB chunks into the app's external files directory, and progress is reported as whole percents.
 * The download then ends in onDownloadSuccess with the file, or in onDownloadFailed with the error
 * or the HTTP code. No listener method is called on the main thread.
 */
package com.example.xiezang.myUtils.okHttp

import android.content.Context

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object OkHttp3Util {
    /**
     * All downloads share one client, so its connection pool and threads are reused.
     */
    private val client = OkHttpClient()

    interface OnDownloadListener {
        fun onDownloadSuccess(file: File?)

        /** progress in percent, 0..100 */
        fun onDownloading(progress: Int)

        fun onDownloadFailed(e: Exception?)
    }

    /**
     * Downloads url into fileName in the app's external files directory. The listener is called
     * on OkHttp's thread.
     */
    fun download(context: Context?, url: String, fileName: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // A non-2xx status or a missing body is reported as a failure that carries the
                // HTTP code, and the response is closed first.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    listener.onDownloadFailed(IOException("下载失败: " + response.code()))
                    return
                }
                // With a null context the parent directory is null, so the file name is resolved
                // against the process's working directory.
                val file = File(context?.getExternalFilesDir(null), fileName)
                try {
                    val total = body.contentLength()
                    var sum = 0L
                    var lastProgress = -1
                    body.byteStream().use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val len = input.read(buffer)
                                if (len == -1) break
                                output.write(buffer, 0, len)
                                sum += len
                                // contentLength is -1 when the size is unknown; then no progress
                                // is reported, only the final result.
                                if (total > 0) {
                                    // For example, 3 MB of 12 MB gives 3 * 100 / 12 = 25; the
                                    // listener is told only when this percent changes.
                                    val progress = (sum * 100 / total).toInt()
                                    if (progress != lastProgress) {
                                        lastProgress = progress
                                        listener.onDownloading(progress)
                                    }
                                }
                            }
                            output.flush()
                        }
                    }
                    listener.onDownloadSuccess(file)
                } catch (e: IOException) {
                    listener.onDownloadFailed(e)
                } finally {
                    // Closing in finally releases the connection after success and after a write
                    // failure alike.
                    response.close()
                }
            }
        })
    }
}
