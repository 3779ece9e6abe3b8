package com.jallevo.app.qqk.user

import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_plain.*

/**
 * Plain page: the toolbar with back and title only.
 */
class ModifyPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_modify_password)
    }
}
