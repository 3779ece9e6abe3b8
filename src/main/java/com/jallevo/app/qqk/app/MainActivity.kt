/*
 * The home screen has a two-tab bar that swaps a course fragment and an exercise fragment in
 * main_container. A user button opens the user centre for a result, and a bus subscriber switches
 * tabs on request. The activity registers on the bus in onCreate and unregisters in onDestroy, so
 * it receives events only while it exists. A RESULT_OK back from the user centre, which
 * BaseActivity.exitApp sets, sends the user to the login.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseCenterFragment
import com.jallevo.app.qqk.course.CourseTabEntity
import com.jallevo.app.qqk.question.ExerciseCenterFragment
import com.jallevo.app.qqk.user.UserCenterActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home: the course centre and the exercise centre as tabs.
 */
class MainActivity : BaseActivity() {
    companion object {
        /**
         * Request code for the user centre, matched in onActivityResult.
         */
        private const val OPEN_USER = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBusHelper.register(this)
        toolbar_title.setText(R.string.screen_home)
        main_user.setOnClickListener {
            startActivityForResult(Intent(this, UserCenterActivity::class.java), OPEN_USER)
        }
        val tabs = arrayListOf<CustomTabEntity>(
                CourseTabEntity(getString(R.string.screen_tab_course),
                        R.mipmap.course_discounts_true, R.mipmap.course_discounts_false),
                CourseTabEntity(getString(R.string.screen_tab_exercise),
                        R.mipmap.course_teacher_reading_true, R.mipmap.course_teacher_reading_false))
        // Fragments pair with tabs by index: 0 is the course centre and 1 the exercise centre,
        // which is the index the bus handler selects.
        val fragments = arrayListOf<Fragment>(CourseCenterFragment(), ExerciseCenterFragment.newInstance("TYPE_EXERCISE"))
        main_tabs.setTabData(tabs, this, R.id.main_container, fragments)
    }

    // Code 3 (the "futk" banner) opens the exercise tab; other codes are for other screens.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent<*>) {
        if (event.code == 3) main_tabs.currentTab = 1
    }

    // RESULT_OK from the user centre means logged out: back to the login.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_USER && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, EntryActivity::class.java))
            // Finishing removes the home, so back from the login does not return to it.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }
}
