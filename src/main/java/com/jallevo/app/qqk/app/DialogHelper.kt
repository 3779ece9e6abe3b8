/*
 * Builds and shows a two-button dialog for a given message; only the confirm button runs the
 * callback.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.AlertDialog
import com.solmevan.doctor.R

/**
 * Plain confirm dialogs.
 */
object DialogHelper {

    /** Shows the message with confirm and cancel; confirm runs onConfirm. */
    fun showConfirm(activity: Activity, message: String, onConfirm: () -> Unit) {
        // Cancel has no listener, so it only dismisses the dialog, and back does the same because
        // the dialog stays cancelable.
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.view_confirm) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.view_cancel, null)
            .show()
    }
}
