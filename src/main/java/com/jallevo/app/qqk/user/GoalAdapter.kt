/*
 * Shows exam categories as text rows and styles each one as selected or unselected. The list grows
 * either by replacement through setGoalList or by appending through setExamGoal, and every change
 * redraws all rows. selectPostion records the tapped index, and examGoal hands the category at
 * that index back to the activity.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.solmevan.doctor.R

/**
 * The activity is used only to look up colors.
 */
class GoalAdapter(val activity: Activity, private val listener: OnRecyclerViewItemClickListener) : RecyclerView.Adapter<GoalViewHolder>() {
    private val goalList: ArrayList<ExamCategoryResponse> = ArrayList()
    /**
     * -1 means no row selected, since it matches no index.
     */
    private var position = -1

    override fun onBindViewHolder(vh: GoalViewHolder, position: Int) {
        // Rows whose root is not a TextView are bound without any text or styling.
        if (vh.itemView is TextView) {
            val goalText = vh.itemView as TextView
            goalText.text = goalList[position].name
            // Any styling set here is replaced by the profile-name check below, which sets both
            // color and background on every bind.
            if (this.position == position) {
                goalText.setTextColor(activity.resources.getColor(R.color.color_white))
                goalText.setBackgroundResource(R.drawable.bg_button_enable)
            } else {
                goalText.setTextColor(activity.resources.getColor(R.color.color_FF00B956))
                goalText.setBackgroundResource(R.drawable.bg_button_border)
            }

            // The goal stored in the profile is always shown as selected.
            if (ProfileLocalStore.getExamGoal() == goalList[position].name) {
                goalText.setTextColor(activity.resources.getColor(R.color.color_white))
                goalText.setBackgroundResource(R.drawable.bg_button_enable)
            } else {
                goalText.setTextColor(activity.resources.getColor(R.color.color_FF00B956))
                goalText.setBackgroundResource(R.drawable.bg_button_border)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): GoalViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_learning_goal, parent, false)
        // The click listener goes to each holder, which reports taps by position.
        return GoalViewHolder(itemView, listener)
    }

    override fun getItemCount(): Int = goalList.size

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * change the rows.
     */
    fun setGoalList(list: ArrayList<ExamCategoryResponse>) {
        goalList.clear()
        goalList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without checking for duplicates; the activity calls it once per matching category.
     */
    fun setExamGoal(item: ExamCategoryResponse) {
        goalList.add(item)
        notifyDataSetChanged()
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until the list size.
     */
    fun examGoal(position: Int): ExamCategoryResponse {
        return goalList[position]
    }

    /**
     * Stores the index without checking bounds and redraws every row.
     */
    fun selectPostion(position: Int) {
        this.position = position
        notifyDataSetChanged()
    }

}
