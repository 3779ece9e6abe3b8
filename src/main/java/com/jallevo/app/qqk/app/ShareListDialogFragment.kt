/*
 * Shows a list dialog of share targets read from resources. Any pick sends the same plain-text
 * message, built with the app's label, through the system chooser; the picked target's label only
 * becomes the chooser's title.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.solmevan.doctor.R

/**
 * Share targets; a pick shares a line of text through the system chooser.
 */
class ShareListDialogFragment : DialogFragment() {
    companion object {
        private const val KEY_TYPE = "type"

        @Suppress("UNUSED_PARAMETER")
        fun newInstance(activity: Activity, type: Int): ShareListDialogFragment {
            val f = ShareListDialogFragment()
            // The type is kept in the arguments, so it survives the fragment being recreated.
            f.arguments = Bundle().apply { putInt(KEY_TYPE, type) }
            return f
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val act = requireActivity()
        val targets = resources.getStringArray(R.array.screen_share_targets)
        // which indexes the same targets array, so targets[which] is always in range.
        return AlertDialog.Builder(act).setTitle(R.string.screen_share_title).setItems(targets) { _, which ->
            val text = getString(R.string.screen_share_text, act.applicationInfo.loadLabel(act.packageManager))
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            act.startActivity(Intent.createChooser(send, targets[which]))
        }.create()
    }
}
