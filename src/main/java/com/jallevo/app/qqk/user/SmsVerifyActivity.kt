/*
 * Runs the SMS step of a password reset for the phone number passed in the launching intent.
 * Sending a code starts a 60-second countdown that keeps the send button disabled. A text watcher
 * keeps the typed code in a field and turns the next button on or off. A verified code opens
 * ResetPasswordActivity under request code 0, and an OK result from it is passed back up before
 * this screen closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.ApiClient.NetworkApi
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import java.util.concurrent.TimeUnit

class SmsVerifyActivity : BaseActivity() {
    companion object {
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    /**
     * Set once in onCreate from the intent extra, and sent with both the send and the verify
     * requests.
     */
    private var phoneNumber: String = ""
    /**
     * Kept in step with the edit text by the text watcher, so the next-button handler can read it
     * without querying the view.
     */
    private var inputVerifyCode: String = ""

    /**
     * 计时器
     */
    private val sendCodeTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            findViewById<Button>(R.id.sms_send_code).isEnabled = true
            findViewById<Button>(R.id.sms_send_code).text = getString(R.string.label_send_code)
        }

        // The seconds shown are rounded down by integer division, so 45300 ms left shows as 45.
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.sms_send_code).isEnabled = false
            findViewById<Button>(R.id.sms_send_code).text = getString(R.string.format_resend_on_second, millisUntilFinished / 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_verify)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_sms_verify)

        // A missing extra becomes an empty string. The screen then shows a toast and finishes, and
        // the early return skips setting up any listeners.
        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // throttleFirst ignores taps for 2 seconds after an accepted one. This stops repeat sends
        // while the request is still running and the timer has not yet disabled the button.
        RxView.clicks(findViewById<Button>(R.id.sms_send_code)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            NetworkApi.sendSmsCode(phoneNumber, {
                // The countdown starts only when the send succeeds, so after a failure the button
                // stays enabled for a retry.
                sendCodeTimer.start()
                ToastHelper.showToast(getString(R.string.label_verify_code_sent), this@SmsVerifyActivity)
            }, {
                _, errorMsg ->
                ToastHelper.showToast(errorMsg, this@SmsVerifyActivity)
            })
        }

        findViewById<EditText>(R.id.sms_verify_code).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputVerifyCode = s.toString()
                findViewById<Button>(R.id.sms_next).isEnabled = !TextUtils.isEmpty(inputVerifyCode)
            }
        })

        RxView.clicks(findViewById<Button>(R.id.sms_next)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            // isBlank also rejects input that is only spaces. The watcher's emptiness check still
            // enables the button for such input.
            if (inputVerifyCode.isBlank()) {
                ToastHelper.showToast(getString(R.string.label_input_verify_code), this)
            }
            else {
                NetworkApi.verifySmsCode(phoneNumber, inputVerifyCode, {
                    val intent = Intent(this@SmsVerifyActivity, ResetPasswordActivity::class.java)
                    intent.putExtra(ResetPasswordActivity.KEY_PHONE_NUMBER, phoneNumber)
                    startActivityForResult(intent, 0)
                }, {
                    _, errorMsg ->
                    ToastHelper.showToast(errorMsg, this@SmsVerifyActivity)
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelling here stops onTick and onFinish from touching views after the activity is
        // destroyed.
        sendCodeTimer.cancel()
        super.onDestroy()
    }
}
