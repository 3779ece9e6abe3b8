/*
 * Starts the system content picker for one image and reports the result to an ImagePickCallback.
 * pick attaches a headless PickFragment, which launches the picker, copies the returned content
 * into cacheDir, then removes itself before calling back. The callback lives only in the fragment,
 * and every outcome (no picker app, a cancel, a failed read) ends in finish with a list of zero or
 * one path.
 */
package com.jallevo.app.rx.base.image

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileOutputStream

/**
 * Picks one image with the system picker and hands back a copy of it in the cache folder.
 * A headless fragment receives the result, so the activity's onActivityResult is not involved.
 */
object ImagePicker {
    private const val TAG = "ImagePicker"
    private const val REQUEST_PICK = 1

    fun pick(activity: FragmentActivity, callback: ImagePickCallback) {
        val fragment = PickFragment()
        fragment.callback = callback
        // commitNow attaches the fragment synchronously; start would otherwise call
        // startActivityForResult on a fragment that is not yet attached, which throws.
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        fragment.start()
    }

    class PickFragment : Fragment() {
        var callback: ImagePickCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeps the callback across a configuration change while the picker is open.
            retainInstance = true
        }

        fun start() {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            try {
                startActivityForResult(intent, REQUEST_PICK)
            } catch (e: ActivityNotFoundException) {
                finish(emptyList())
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_PICK) return
            val uri = data?.data
            // A cancel, a missing uri or a failed copy all leave path null, which becomes an empty
            // list.
            val path = if (resultCode == Activity.RESULT_OK && uri != null) copyToCache(uri) else null
            finish(if (path == null) emptyList() else listOf(path))
        }

        // The picked content copied to a file in cacheDir; null when it cannot be read.
        private fun copyToCache(uri: Uri): String? {
            val ctx = context ?: return null
            // The extension comes from the content's MIME type, so image/png gives png; an unknown
            // or missing type falls back to jpg.
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(ctx.contentResolver.getType(uri)) ?: "jpg"
            val file = File(ctx.cacheDir, "pick_${System.currentTimeMillis()}.$extension")
            return try {
                val input = ctx.contentResolver.openInputStream(uri) ?: return null
                input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
                file.absolutePath
            } catch (e: Exception) {
                // Removes a partly written file so that a failed copy leaves nothing in the cache.
                file.delete()
                null
            }
        }

        private fun finish(result: List<String>) {
            // The callback is cleared before it is called, so a second finish delivers nothing.
            val cb = callback
            callback = null
            // commitAllowingStateLoss lets the removal go through even if the host has already
            // saved its state.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            cb?.onResult(result)
        }
    }
}
