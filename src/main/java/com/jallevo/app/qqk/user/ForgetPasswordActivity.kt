/*
 * Takes a phone number, checks its format with ToastHelper, and passes it to SmsVerifyActivity,
 * started for a result. The next button is enabled only while the field is non-empty. When the
 * verification screen reports RESULT_OK, this screen returns RESULT_OK to its own caller and
 * finishes, so the outcome passes back along the chain.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R

class ForgetPasswordActivity : BaseActivity() {

    /**
     * Mirrors the text field, updated on every keystroke; empty until the first edit.
     */
    private var inputPhoneNumber = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_retrieve_password)
        findViewById<Button>(R.id.forget_next).setOnClickListener {
            // A non-empty field can still fail here; an invalid number shows a toast and stays on
            // this screen.
            if (ToastHelper.isValidPhoneNumber(inputPhoneNumber)) {
                val intent = Intent(
                    this,
                    SmsVerifyActivity::class.java
                )
                intent.putExtra(
                    SmsVerifyActivity.KEY_PHONE_NUMBER,
                    inputPhoneNumber
                )
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0)
            } else {
                ToastHelper.showToast(
                    getString(R.string.label_error_phone_number_tip),
                    this
                )
            }
        }

        findViewById<EditText>(R.id.forget_phone_number).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                // The enabled state depends only on emptiness, not on format.
                findViewById<Button>(R.id.forget_next).isEnabled =
                        !TextUtils.isEmpty(inputPhoneNumber)
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as backing out of verification, leaves this screen open so the
        // user can retry.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
