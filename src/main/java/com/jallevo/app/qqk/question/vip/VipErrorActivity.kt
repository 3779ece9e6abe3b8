package com.jallevo.app.qqk.question.vip

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.question.ExerciseCenterFragment
import com.solmevan.doctor.R

/**
 * Error-book screen: a toolbar with a back button over one hosted fragment.
 */
class VipErrorActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_error)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = "错题本"
        val toolbarBack = findViewById<ImageView>(R.id.toolbar_back)
        toolbarBack.setOnClickListener { finish() }
        // The content is an ExerciseCenterFragment of type TYPE_VIP_ERROR, placed in fl_container;
        // a recreated screen gets it back from its saved state.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .add(
                        R.id.fl_container,
                        ExerciseCenterFragment.newInstance("TYPE_VIP_ERROR"))
                .commit()
    }
}
