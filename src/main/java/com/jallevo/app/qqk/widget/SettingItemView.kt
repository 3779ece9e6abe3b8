/*
 * A horizontal menu row that inflates an icon and a title from view_setting_item into itself and
 * exposes setters taking drawable and string resource ids. Both children are found once in init,
 * right after inflation, so the setters always act on those two views.
 */
package com.jallevo.app.qqk.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solmevan.doctor.R

/**
 * A menu row: an icon and a title.
 */
class SettingItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val iconView: ImageView
    private val titleView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // Same floor as the profile row: 52 times the screen density, truncated to whole pixels.
        minimumHeight = (52 * resources.displayMetrics.density).toInt()
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true)
        iconView = findViewById(R.id.view_item_icon)
        titleView = findViewById(R.id.view_item_title)
    }

    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun setIcon(@DrawableRes icon: Int) {
        iconView.setImageResource(icon)
    }
}
