package com.jallevo.app.qqk.user

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener

/**
 * One exam goal row; a click reports the row's adapter position.
 */
class GoalViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener {
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(position)
        }
    }
}
