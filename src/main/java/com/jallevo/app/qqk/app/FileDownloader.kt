/*
 * Streams one url into a file, on a new thread for each call. It reports percent progress and the
 * outcome to a DownloadListener through one main-thread Handler. Every callback goes through that
 * Handler in posting order, so all progress calls arrive before the final 100 and onSuccess, or
 * before onFailure.
 */
package com.jallevo.app.qqk.app

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a url to a file on a worker thread; the listener is called on the main thread.
 */
object FileDownloader {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String, dest: String, listener: DownloadListener) {
        Thread {
            val file = File(dest)
            // Any exception from fetch, including a non-2xx status or a timeout, makes ok false.
            val ok = try {
                fetch(url, file, listener)
                true
            } catch (e: Exception) {
                // No half-written file is kept.
                file.delete()
                false
            }
            mainHandler.post {
                if (ok) {
                    listener.onProgress(true, 100)
                    listener.onSuccess()
                } else {
                    listener.onFailure()
                }
            }
        }.start()
    }

    private fun fetch(url: String, file: File, listener: DownloadListener) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 30000
        try {
            val code = conn.responseCode
            if (code !in 200..299) throw IOException("HTTP $code")
            // contentLength is -1 when the server sends no length, which turns progress off below.
            val total = conn.contentLength.toLong()
            // Parent folders are created, so dest may point into a folder that does not exist yet.
            file.parentFile?.mkdirs()
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    var last = -1
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // Progress only when the size is known, once per percent, below 100.
                        if (total > 0) {
                            // For example, total 2000 and done 1000 give 50. Integer division
                            // floors, so 1999 of 2000 still gives 99, and 100 is left to the final
                            // callback.
                            val percent = (done * 100 / total).toInt()
                            if (percent != last && percent < 100) {
                                last = percent
                                mainHandler.post { listener.onProgress(false, percent) }
                            }
                        }
                    }
                }
            }
        } finally {
            conn.disconnect()
        }
    }
}
