/*
 * Shows exam categories from ApiClient as a tappable list, narrowed by build flavor, and saves the
 * tapped one to ProfileLocalStore. A tap does not act directly: the adapter's listener posts a
 * message carrying the row position, and HandlerCallback then marks the row, reads the category
 * back from GoalAdapter, and stores its name and id. When the starting intent carries TARGET_MAIN
 * under KEY_TARGET, the same callback opens MainActivity and closes this screen; otherwise the
 * screen stays open. The handler reaches the activity only through a weak reference.
 */
package com.jallevo.app.qqk.user

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.BuildConfig
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener
import com.solmevan.doctor.R
import java.lang.ref.WeakReference

class ExamGoalActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra read in HandlerCallback; with the value TARGET_MAIN, choosing a goal
         * continues to MainActivity instead of staying here.
         */
        const val KEY_TARGET = "KEY_TARGET"
        const val TARGET_MAIN = "TARGET_MAIN"

        /**
         * The only message code handled; the callback returns false for any other code.
         */
        private const val MSG_UPDATE_EXAM_GOAL = 0
    }

    /**
     * Set by HandlerCallback to the category picked most recently.
     */
    private var examGoal: ExamCategoryResponse? = null
    private val handler: Handler = Handler(HandlerCallback(this))
    private val goalAdapter = GoalAdapter(this, object : OnRecyclerViewItemClickListener {
        override fun onItemClick(position: Int) {
            // The row position travels in arg1, which HandlerCallback reads; arg2 is always 0.
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_EXAM_GOAL, position, 0))
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning_goal)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_exam_goal)
        findViewById<RecyclerView>(R.id.goal_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.goal_list).adapter = goalAdapter

        // The fetched list is passed whole to loadDataExamGoal, which decides per flavor what to
        // show.
        ApiClient.Service.examCategory {
            loadDataExamGoal(it)
        }
    }

    // Each product flavor only offers the exam categories that belong to it.
    private fun loadDataExamGoal(list: ArrayList<ExamCategoryResponse>) {
        // Matching compares exact id strings, and a flavor with no branch adds nothing, so its
        // list stays empty. For example, under QQKDoctor a response holding ids "6" and "7"
        // appends two rows in response order.
        BuildConfig.FLAVOR.apply {
            when (this) {
                "QQKNurse" -> {
                    list.filter {
                        it.id == "12"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
                "QQKDoctor" -> {
                    list.filter {
                        it.id == "6" || it.id == "7"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
                "QQK" -> {
                    // Only this branch replaces the whole list, saves every category to the
                    // profile store and shows the bottom tip.
                    goalAdapter.setGoalList(list)
                    ProfileLocalStore.saveExamCategories(list)
                    findViewById<TextView>(R.id.goal_tip_bottom).visibility = View.VISIBLE
                }
                "QQKChDoctor" -> {
                    list.filter {
                        it.id == "8"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
                "QQKChWeDoctor" -> {
                    list.filter {
                        it.id == "9"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
                "QQKClinical" -> {
                    list.filter {
                        it.id == "4"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
                "QQKVillage" -> {
                    list.filter {
                        it.id == "3"
                    }.forEach {
                        goalAdapter.setExamGoal(it)
                    }
                }
            }
        }

    }

    /**
     * Handles the row taps posted to the handler. Holds the screen weakly, so a pending message
     * does not keep a closed screen alive.
     */
    private class HandlerCallback(activity: ExamGoalActivity) : Handler.Callback {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message): Boolean {
            // If the activity is already gone, the message is reported as not handled.
            val activity = activityRef.get() ?: return false
            if (msg.what != MSG_UPDATE_EXAM_GOAL) return false
            // Marks the row so the adapter redraws it selected.
            activity.goalAdapter.selectPostion(msg.arg1)
            val goal = activity.goalAdapter.examGoal(msg.arg1)
            activity.examGoal = goal
            // The name is what GoalAdapter compares against to highlight the stored goal; the id
            // is stored separately as the category.
            ProfileLocalStore.setExamGoal(goal.name)
            ProfileLocalStore.setExamCategory(goal.id)
            // Started from the login flow: go on to the home screen.
            if (activity.intent.getStringExtra(KEY_TARGET) == TARGET_MAIN) {
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.finish()
            }
            // True tells the handler the message was consumed.
            return true
        }
    }
}
