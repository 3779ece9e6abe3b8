package com.jallevo.app.qqk.user

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.solmevan.doctor.R

/**
 * A list of names from a pair of string arrays (ids, names); a pick hands its Choice to the listener.
 */
class ProfileChoiceListDialogFragment : DialogFragment() {
    data class Choice(val id: String, val name: String)

    companion object {
        private const val KEY_IDS = "ids"
        private const val KEY_NAMES = "names"

        fun newGenderInstance() = newInstance(R.array.gender_ids, R.array.gender_names)
        fun newJobInstance() = newInstance(R.array.job_ids, R.array.job_names)
        fun newEducationInstance() = newInstance(R.array.education_ids, R.array.education_names)

        private fun newInstance(ids: Int, names: Int): ProfileChoiceListDialogFragment {
            val f = ProfileChoiceListDialogFragment()
            f.arguments = Bundle().apply { putInt(KEY_IDS, ids); putInt(KEY_NAMES, names) }
            return f
        }
    }

    private var listener: ((Choice) -> Unit)? = null

    fun setOnChoiceListener(l: (Choice) -> Unit) {
        listener = l
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ids = resources.getStringArray(arguments!!.getInt(KEY_IDS))
        val names = resources.getStringArray(arguments!!.getInt(KEY_NAMES))
        // The dialog closes itself after a pick.
        return AlertDialog.Builder(requireActivity()).setItems(names) { _, which ->
            listener?.invoke(Choice(ids[which], names[which]))
        }.create()
    }
}
