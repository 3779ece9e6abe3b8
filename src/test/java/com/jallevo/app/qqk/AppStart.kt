/*
 * Walks the launch path once and prints what it sees rather than asserting. The entry screen logs
 * in through the server, and the next started activity decides whether a goal is picked first. The
 * main screen is then built from the intent that led to it, because either screen may follow
 * login.
 */
package com.jallevo.app.qqk

import android.content.Intent
import android.widget.TextView
import com.jallevo.app.qqk.app.EntryActivity
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.solmevan.doctor.R
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The app's start (README): the server's stand-in, the launcher, the seeded login, and what the home shows. */
class AppStart : Base() {
    @Test fun run() {
        println("Server stand-in at ${srv.url()}")
        val e = start(EntryActivity::class.java)
        e.set(R.id.entry_phone, "13800138000"); e.set(R.id.entry_password, "123456"); e.click(R.id.entry_login)
        var i: Intent? = null
        // The login reply lands on a later looper pass, so the started activity is polled for.
        until { i = shadowOf(app).nextStartedActivity; i != null }
        if (i!!.component!!.className == ExamGoalActivity::class.java.name) {
            val g = start(ExamGoalActivity::class.java, i!!)
            val rv = g.rv(R.id.goal_list)
            until { rows(rv) > 0 }
            println("ExamGoalActivity: picks " + (row(rv, 0) as TextView).text)
            row(rv, 0).performClick()
            i = started(MainActivity::class.java)
        }
        val m = start(MainActivity::class.java, i!!)
        val rv = m.rv(R.id.course_recyview)
        val head = m.findViewById<TextView>(R.id.tv_head_course)
        // Waits until the list holds more than its two outer rows and the header text has been
        // filled.
        until { rows(rv) > 2 && head.text.startsWith("已添加") }
        println("MainActivity (" + m.txt(R.id.toolbar_title) + "), course centre: " + head.text)
        // Positions 0 and the last are skipped, so only the rows between them are printed.
        for (p in 1 until rows(rv) - 1) println("  recommended: " + row(rv, p).txt(R.id.tv_course_title))
    }
}
