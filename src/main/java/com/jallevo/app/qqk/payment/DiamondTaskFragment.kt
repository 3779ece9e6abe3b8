package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solmevan.doctor.R

/**
 * One diamond task page (0 daily, 1 beginner, 2 advanced); plain content: its title.
 */
class DiamondTaskFragment : Fragment() {
    companion object {
        private const val KEY_INDEX = "index"

        fun newInstance(index: Int): DiamondTaskFragment {
            val f = DiamondTaskFragment()
            f.arguments = Bundle().apply { putInt(KEY_INDEX, index) }
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val titles = resources.getStringArray(R.array.screen_diamond_tasks)
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = titles[(arguments?.getInt(KEY_INDEX) ?: 0).coerceIn(0, titles.size - 1)]
        }
    }
}
