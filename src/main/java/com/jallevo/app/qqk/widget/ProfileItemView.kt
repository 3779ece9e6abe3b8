/*
 * A horizontal row that inflates its own title and value views into itself, then lets callers set
 * the title from a string resource and the value from a possibly null string. Both children are
 * looked up once in init, right after inflation.
 */
package com.jallevo.app.qqk.widget

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.solmevan.doctor.R

/**
 * A profile or setting row: the title on the left, its value on the right.
 */
class ProfileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView: TextView
    private val valueView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The floor is 52 dp turned into whole pixels, truncated: at density 2.0 it is 104 px, at
        // 1.5 it is 78 px.
        minimumHeight = (52 * resources.displayMetrics.density).toInt()
        LayoutInflater.from(context).inflate(R.layout.view_profile_item, this, true)
        titleView = findViewById(R.id.view_item_title)
        valueView = findViewById(R.id.view_item_value)
    }

    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun setItemValue(value: String?) {
        // A null value becomes an empty string, so the field is cleared rather than left with its
        // old text.
        valueView.text = value ?: ""
    }
}
