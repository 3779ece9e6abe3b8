package com.jallevo.app.qqk.question

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solmevan.doctor.R

/**
 * The exercise centre page of one type (TYPE_EXERCISE, TYPE_VIP_ERROR); plain content: its title.
 */
class ExerciseCenterFragment : Fragment() {
    companion object {
        private const val KEY_TYPE = "type"

        fun newInstance(type: String): ExerciseCenterFragment {
            val f = ExerciseCenterFragment()
            f.arguments = Bundle().apply { putString(KEY_TYPE, type) }
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val type = arguments?.getString(KEY_TYPE)
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(if (type == "TYPE_VIP_ERROR") R.string.screen_error_book else R.string.screen_exercise_center)
        }
    }
}
