/*
 * Shows the mock exam papers of one course as a list, each with a progress ring, and opens either
 * a paper's report or the paper itself. onCreate reads the course id from the intent and builds
 * the list. onStart then fetches the papers, so the list is loaded again each time the screen
 * comes back into view, for example after a paper is finished. The adapter is created in initView
 * and filled in onStart, so initView must run first.
 */
package com.jallevo.app.qqk.question.vip

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.network.ExamInfoListResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.view.CircleProgressView
import com.jallevo.app.qqk.welfare.ExamReportActivity
import com.solmevan.doctor.R

class VipExamActivity : BaseActivity() {
    private var courseId = ""
    private lateinit var adapter: ExamVipInfoAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_exam)
        courseId = intent.getStringExtra(COURSE_ID)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "模拟试卷"
        val rcyVip = findViewById<RecyclerView>(R.id.rcy_vip_test)
        rcyVip.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ExamVipInfoAdapter()
        rcyVip.adapter = adapter
        // The empty layout shows while the list has no items, including before the first fetch
        // returns.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // A status of "1" opens the report (REPORT_TYPE 1). Any other status opens the paper
            // page. Both screens get the paper id and the exam length as a Long.
            if (item.status == "1") {
                val intent = Intent(this, ExamReportActivity::class.java)
                intent.putExtra("paper_relation_id", item.paperId)
                intent.putExtra("REPORT_TYPE", 1)
                intent.putExtra("EXAM_LENTH", item.examLength.toLong())
                startActivity(intent)
            } else {
                val intent = Intent(this, VipExamPageActivity::class.java)
                intent.putExtra("PAPER_ID", item.paperId)
                intent.putExtra("EXAM_LENTH", item.examLength.toLong())
                startActivity(intent)
            }

        }
    }

    inner class ExamVipInfoAdapter : BaseQuickAdapter<ExamInfoListResponse, BaseViewHolder>(R.layout.item_vip_exam) {
        override fun convert(helper: BaseViewHolder?, item: ExamInfoListResponse?) {
            helper?.setText(R.id.tv_title, item?.title)
            helper?.setText(R.id.tv_error_num, "易错题：${item?.errorNum}")
            helper?.setText(R.id.tv_people_num, "${item?.peopleNum}人已做题")
            helper?.getView<CircleProgressView>(R.id.probar)?.progress = item?.progress!!.toInt()
        }

    }

    override fun onStart() {
        super.onStart()
        // The response fills the header title, and setNewData replaces the whole list.
        ApiClient.Vip.getExamVipInfo(courseId) {
            findViewById<TextView>(R.id.tv_title_info).text =
                    it.title
            adapter.setNewData(it.list)
        }

    }

    companion object {
        /**
         * Intent extra key that callers must set to the course id before starting this screen.
         */
        const val COURSE_ID = "courseId"
    }
}
