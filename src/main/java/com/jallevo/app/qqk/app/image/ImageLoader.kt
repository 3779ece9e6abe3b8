/*
 * Wraps Glide so screens can load images by url or resource into an ImageView, and so a settings
 * screen can report and clear Glide's caches.
 */
package com.jallevo.app.qqk.app.image

import android.content.Context
import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.util.Locale

/**
 * Image loading and the image cache, through Glide.
 */
object ImageLoader {

    /** Shows the placeholder while loading and when the url fails. */
    fun load(view: ImageView, url: String?, @DrawableRes placeholder: Int) {
        // Glide.with(view) ties the request to the view's host, so the load stops when that screen
        // goes away.
        Glide.with(view).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(view)
    }

    fun loadResource(view: ImageView, @DrawableRes res: Int) {
        Glide.with(view).load(res).into(view)
    }

    fun loadUrl(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    /** Size of Glide's disk cache, e.g. "1.25MB". */
    fun calculateCacheSize(ctx: Context): String {
        val dir: File? = Glide.getPhotoCacheDir(ctx)
        // Sums file lengths under the cache folder; a missing folder gives 0 bytes and so
        // "0.00MB". For example, 1310720 bytes is 1.25MB.
        val bytes = dir?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
        return String.format(Locale.CHINA, "%.2fMB", bytes / 1024.0 / 1024.0)
    }

    /** Clears the memory cache now and the disk cache on a worker thread. */
    fun clearCache(ctx: Context) {
        val glide = Glide.get(ctx)
        glide.clearMemory()
        // Glide requires clearMemory on the main thread and clearDiskCache off it, hence the
        // split.
        Thread { glide.clearDiskCache() }.start()
    }
}
