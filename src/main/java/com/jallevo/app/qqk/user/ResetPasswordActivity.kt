package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_reset_password.*

/**
 * Sets a new password for KEY_PHONE_NUMBER; RESULT_OK once the server accepts it.
 */
class ResetPasswordActivity : BaseActivity() {
    companion object {
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_reset_password)
        val phone = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        reset_confirm.setOnClickListener {
            val password = reset_password.text.toString()
            when {
                password.isEmpty() -> ToastHelper.showToast(getString(R.string.screen_hint_new_password), this)
                password != reset_password_again.text.toString() ->
                    ToastHelper.showToast(getString(R.string.screen_password_mismatch), this)
                else -> ApiClient.NetworkApi.resetPassword(phone, password, {
                    ToastHelper.showToast(getString(R.string.screen_password_reset), this)
                    setResult(Activity.RESULT_OK)
                    finish()
                }, { _, msg -> ToastHelper.showToast(msg, this) })
            }
        }
    }
}
