package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.solmevan.doctor.R

/**
 * Tells about a newer version; the update button runs the click set by setUpdateClick and the
 * progress bar shows the download.
 */
class NewVersionDialog(context: Context, themeRes: Int) : Dialog(context, themeRes) {
    private var updateClick: (() -> Unit)? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.view_new_version)
        findViewById<Button>(R.id.view_update_confirm).setOnClickListener {
            findViewById<ProgressBar>(R.id.view_update_progress).visibility = View.VISIBLE
            updateClick?.invoke()
        }
        findViewById<Button>(R.id.view_update_cancel).setOnClickListener { dismiss() }
    }

    fun setUpdateInfo(info: String) {
        findViewById<TextView>(R.id.view_update_info).text = info
    }

    /** A mandatory update cannot be cancelled or put off. */
    fun setMustUpdate(must: Boolean) {
        setCancelable(!must)
        findViewById<Button>(R.id.view_update_cancel).visibility = if (must) View.GONE else View.VISIBLE
    }

    fun setUpdateClick(click: () -> Unit) {
        updateClick = click
    }

    fun setUpdateProgress(progress: Int) {
        val bar = findViewById<ProgressBar>(R.id.view_update_progress)
        bar.visibility = View.VISIBLE
        bar.progress = progress
    }
}
