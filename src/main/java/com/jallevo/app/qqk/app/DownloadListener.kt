/*
 * FileDownloader reports through these callbacks: progress while reading, then either success or
 * failure, never both.
 */
package com.jallevo.app.qqk.app

/**
 * Callbacks of FileDownloader, on the main thread.
 */
interface DownloadListener {
    fun onSuccess()

    /** success is false while downloading (progress 0..99), true once at the end with 100. */
    fun onProgress(success: Boolean, progress: Int)

    fun onFailure()
}
