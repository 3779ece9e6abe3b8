/*
 * Picks the first screen. A stored login skips the form; otherwise a phone-and-password login
 * stores the token, user id and phone, then the fetched profile, before moving on. goOn then
 * routes to the exam-goal screen or the home and finishes this activity, so back never returns to
 * the login.
 */
package com.jallevo.app.qqk.app

import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.ForgetPasswordActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_entry.*

/**
 * The launcher: logs in by phone and password, or goes straight on when already logged in.
 */
class EntryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This check runs before setContentView, so a logged-in user never sees the form.
        if (ProfileLocalStore.isLogin()) {
            goOn()
            return
        }
        setContentView(R.layout.activity_entry)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_login)
        entry_forget.setOnClickListener { startActivity(Intent(this, ForgetPasswordActivity::class.java)) }
        entry_login.setOnClickListener {
            val phone = entry_phone.text.toString().trim()
            // Only the phone is trimmed; the password is sent as typed. On an error reply, the
            // server's message is shown as a toast.
            ApiClient.Account.login(phone, entry_password.text.toString(), {
                ProfileLocalStore.saveLogin(it.token, it.userId, phone)
                // The profile is stored before going on, so the next screens can show it.
                ApiClient.ProfileUpdater.getUserInfo { info ->
                    ProfileLocalStore.saveUserInfo(info)
                    goOn()
                }
            }, { _, msg -> ToastHelper.showToast(msg, this) })
        }
    }

    // With no exam goal stored, the goal screen comes first and opens the home itself.
    private fun goOn() {
        if (ProfileLocalStore.getExamGoal().isEmpty()) {
            startActivity(Intent(this, ExamGoalActivity::class.java)
                    .putExtra(ExamGoalActivity.KEY_TARGET, ExamGoalActivity.TARGET_MAIN))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // Both branches finish here, which removes the launcher from the back stack.
        finish()
    }
}
