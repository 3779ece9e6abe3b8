/*
 * Callback that reports which RecyclerView item position was clicked.
 */
package com.jallevo.app.qqk.listener

interface OnRecyclerViewItemClickListener {
    fun onItemClick(position: Int)
}
