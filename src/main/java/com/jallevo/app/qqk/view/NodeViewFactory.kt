package com.jallevo.app.qqk.view

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.course.ClassScheduleResponse
import com.xf.androidtreeview.BaseNodeViewFactory
import com.xf.androidtreeview.TreeNode

/**
 * The row of one class schedule node: its title, indented by level. Lessons (level 2) are
 * enabled only for a bought course (isBuy "1"). The tree view opens and closes parents.
 */
class NodeViewFactory(
    context: Context,
    private val treeType: Int,
    private val pid: String,
    private val isBuy: String
) : BaseNodeViewFactory() {

    override fun createNodeView(context: Context, node: TreeNode): View {
        val density = context.resources.displayMetrics.density
        val schedule = node.value as ClassScheduleResponse
        val row = TextView(context)
        row.text = schedule.title
        row.textSize = if (node.level == 0) 16f else 14f
        row.setPadding(((16 + 20 * node.level) * density).toInt(), (12 * density).toInt(),
            (16 * density).toInt(), (12 * density).toInt())
        val enabled = node.level != 2 || isBuy == "1"
        row.isEnabled = enabled
        row.setTextColor(if (enabled) 0xFF333333.toInt() else 0xFF999999.toInt())
        return row
    }
}
