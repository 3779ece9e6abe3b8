package com.jallevo.app.qqk.question.vip

import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.base.BaseActivity
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_ex_paper.*

/**
 * The VIP papers of "courseId": the mock papers and the error book.
 */
class ExPaperActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ex_paper)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_ex_paper)
        val courseId = intent.getStringExtra("courseId") ?: ""
        ex_paper_mock.setOnClickListener {
            startActivity(Intent(this, VipExamActivity::class.java).putExtra(VipExamActivity.COURSE_ID, courseId))
        }
        ex_paper_error.setOnClickListener { startActivity(Intent(this, VipErrorActivity::class.java)) }
    }
}
