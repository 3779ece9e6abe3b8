/*
 * Keeps at most one spinner dialog for the whole app and ties it to the activity that asked for
 * it, so one screen cannot dismiss another screen's spinner.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A modal spinner over one screen at a time.
 */
object LoadingDialog {
    private var dialog: Dialog? = null

    fun setLoading(activity: Activity, loading: Boolean) {
        val current = dialog
        if (loading) {
            // If the spinner already shows for this activity, there is nothing to do; a spinner
            // belonging to another activity is dismissed first.
            if (current != null && current.isShowing && current.ownerActivity === activity) return
            hide()
            // A finishing activity gets no new dialog, since its window is going away.
            if (activity.isFinishing) return
            dialog = Dialog(activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(ProgressBar(activity))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setCancelable(false)
                setOwnerActivity(activity)
                show()
            }
        } else if (current != null && current.ownerActivity === activity) {
            hide()
        }
    }

    private fun hide() {
        val current = dialog ?: return
        // The field is cleared before dismiss, so a dismiss that throws leaves no stale reference.
        dialog = null
        try {
            current.dismiss()
        } catch (e: IllegalArgumentException) {
            // The owner's window is gone already.
        }
    }
}
