package com.jallevo.app.qqk.view

import android.view.View
import android.widget.PopupWindow

/**
 * The drop-down popup of the filter bars.
 */
class CustomPopuWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
