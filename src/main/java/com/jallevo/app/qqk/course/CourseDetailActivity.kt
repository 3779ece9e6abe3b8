/*
 * Shows ClassScheduleFragment for one course. Once the user's course list arrives, it posts bus
 * event 1 with "courseId,isBuy", so the fragment knows whether the course is owned.
 */
package com.jallevo.app.qqk.course

import android.os.Bundle
import com.jallevo.app.qqk.app.EventBusHelper
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_course_detail.*

/**
 * Hosts the class schedule of "courseId" and tells it whether the user has bought the course.
 */
class CourseDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_course_detail)
        val courseId = intent.getStringExtra("courseId") ?: ""
        // commitNow: the fragment is on the bus before the event below is posted.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.course_detail_container, ClassScheduleFragment()).commitNow()
        }
        ApiClient.CourseApi.getMyCourse(ProfileLocalStore.getUserId(), ProfileLocalStore.token, { list ->
            val isBuy = if (list.any { it.id == courseId }) "1" else "0"
            // For example, course "42" found in the list posts "42,1", otherwise "42,0"; on a
            // failed request nothing is posted.
            EventBusHelper.post(MessageEvent(1, "$courseId,$isBuy"))
        })
    }
}
