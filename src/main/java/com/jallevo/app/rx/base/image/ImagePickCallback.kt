/*
 * Receives the outcome of one image pick, delivered once by ImagePicker.
 */
package com.jallevo.app.rx.base.image

interface ImagePickCallback {
    /** The picked image's file path, or an empty list when nothing was picked. */
    fun onResult(result: List<String>)
}
