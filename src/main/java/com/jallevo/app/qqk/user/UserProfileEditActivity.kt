/*
 * Edits one profile field, either the nickname or the major, chosen by the KEY_TYPE extra and
 * prefilled from KEY_OLD_CONTENT. Save checks that the text is not blank and not too long, then
 * sends it through ProfileUpdater. On success it stores the value locally, returns RESULT_OK and
 * closes. On failure it shows the server message and stays open.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.jallevo.app.qqk.network.ApiClient.ProfileUpdater
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_user_profile_edit.*

/**
 * @Description: 个人资料编辑界面—昵称、专业
 */
class UserProfileEditActivity : BaseActivity() {
    // Callers put KEY_TYPE, holding one of the TYPE_ values, and KEY_OLD_CONTENT into the
    // launching intent.
    companion object {
        //key
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_OLD_CONTENT = "KEY_OLD_CONTENT"

        //type 类型
        const val TYPE_NICK_NAME = "TYPE_NICK_NAME"
        const val TYPE_MAJOR = "TYPE_MAJOR"
    }

    //输入内容
    private var inputContent = ""
    // Stays empty until onCreate reads KEY_TYPE, and it decides the title, the prompt and which
    // save path runs.
    private var editType = ""

    // Any type other than the two known ones falls back to the app name as the title.
    @StringRes
    private fun getToolbarTitle(): Int {
        return when (editType) {
            TYPE_NICK_NAME -> R.string.label_modify_nick_name
            TYPE_MAJOR -> R.string.label_modify_major
            else -> R.string.app_name
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile_edit)


        // A missing extra becomes empty, so the screen closes at once. The return keeps the rest
        // of onCreate from setting up views for a closing screen.
        editType = intent.getStringExtra(KEY_TYPE) ?: ""
        if (editType.isEmpty()) {
            Toast.makeText(this@UserProfileEditActivity, "参数错误，请返回重试", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Every type that is not the nickname, including an unknown one, gets the major prompt.
        if (editType == TYPE_NICK_NAME) {
            tv_introduce.text = "请填写您的昵称"
        } else {
            tv_introduce.text = "请填写您所学专业"
        }
        toolbar_back.setOnClickListener {
            finish()
        }
        toolbar_title.setText(getToolbarTitle())
        tv_right.visibility = View.VISIBLE
        tv_right.text = "保存"
        val oldContent = intent.getStringExtra(KEY_OLD_CONTENT) ?: ""
        edit_content.setText(oldContent)
        edit_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                inputContent = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        edit_content.requestFocus()
        tv_right.setOnClickListener {
            // Text of only spaces, such as "   ", counts as blank and is rejected before any
            // network call.
            if (edit_content.text.toString().isBlank()) {
                ToastHelper.showToast(getString(R.string.label_input_empty), context = this@UserProfileEditActivity)
                return@setOnClickListener
            }
            // For an unknown type nothing happens after the blank check.
            when (editType) {
                TYPE_NICK_NAME -> {
                    val nickName = edit_content.text.toString()
                    // The limit counts trimmed text, so "  abc  " counts as 3, but the untrimmed
                    // text is what gets sent.
                    if (nickName.trim().length > 30) {
                        ToastHelper.showToast("昵称不能超过30个字符", context = this@UserProfileEditActivity)
                        return@setOnClickListener
                    }
                    // The success callback reads the field again, so it stores whatever the field
                    // holds when the reply comes back.
                    ProfileUpdater.updateNickName(edit_content.text.toString(), onSuccess = {
                        ProfileLocalStore.saveNickName(edit_content.text.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, onError = { _, msg ->
                        ToastHelper.showToast(msg, context = this@UserProfileEditActivity)
                    }

                    )
                }
                TYPE_MAJOR -> {
                    val major = edit_content.text.toString()
                    // Same rule as the nickname, but the major may have up to 60 trimmed
                    // characters.
                    if (major.trim().length > 60) {
                        ToastHelper.showToast("专业不能超过60个字符", context = this@UserProfileEditActivity)
                        return@setOnClickListener
                    }
                    ProfileUpdater.updateMajor(edit_content.text.toString(), onSuccess = {
                        ProfileLocalStore.saveMajor(edit_content.text.toString())
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, onError = { _, msg ->
                        ToastHelper.showToast(msg, context = this@UserProfileEditActivity)
                    })
                }
            }

        }
    }
}
