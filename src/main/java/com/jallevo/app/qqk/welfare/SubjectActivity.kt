/*
 * Shows a paged vertical list of activity entries fetched from ApiClient and opens a tapped
 * entry's url in WebActivity along with its description. onStart reloads page 1, and the load-more
 * listener requests each following page. The response callback replaces the data for page 1 and
 * appends it for later pages. An empty later page ends loading. The pageNum field is shared
 * between the listener and onStart.
 */
package com.jallevo.app.qqk.welfare

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_subject.*

/**
 *福利活动
 */
class SubjectActivity : BaseActivity() {

    // Page last requested; reset to 1 in onStart and incremented before each load-more request.
    private var pageNum = 1
    private lateinit var subjectAdapter: SubjectAdapter
    private var description = ""     //页面描述

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject)
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "专题活动"
        subject_recy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        subjectAdapter = SubjectAdapter()
        subject_recy.adapter = subjectAdapter
        subjectAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        // Increments before requesting, so the first load-more after a reset asks for page 2.
        subjectAdapter.setOnLoadMoreListener({
            pageNum += 1
            getActivityList(pageNum)
        }, subject_recy)
        // Passes the tapped item's url and description, plus true, to WebActivity.start.
        subjectAdapter.setOnItemClickListener { _, _, position ->
            description = subjectAdapter.getItem(position)!!.description         //页面描述
            WebActivity.start(
                    this,
                    (subjectAdapter.data[position]).url,
                    true,
                    description
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // Resets the counter on every return to the screen, so paging restarts from page 2 after
        // the reload.
        pageNum = 1
        getActivityList(1)
    }

    private fun getActivityList(pageNum: Int) {
        ApiClient.ActivityApi.getActivityList("5", pageNum.toString(), "10", ProfileLocalStore.getUserId()) {
            // The parameter shadows the field, so this tests the page this request asked for, not
            // the field's current value.
            if (pageNum == 1) {
                subjectAdapter.setNewData(it)
                // Turns load-more off when the first page does not fill the list.
                subjectAdapter.disableLoadMoreIfNotFullPage(subject_recy)
            } else {
                // An empty later page marks the end; a non-empty one is appended and load-more
                // stays enabled.
                if (it.size == 0) {
                    subjectAdapter.loadMoreEnd()
                } else {
                    subjectAdapter.addData(it)
                    subjectAdapter.loadMoreComplete()
                }
            }
        }
    }

    class SubjectAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(R.layout.item_welfare_more_layout) {

        /**
         * Falls back to the default welfare drawable for the item image.
         */
        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {
            helper.setText(R.id.tv_footer_title, item.title)
            helper.setText(R.id.tv_footer_express, item.description)
            ImageLoader.load(
                    helper.getView<ImageView>(R.id.iv_footer_icon), item.imageUrl,
                    R.drawable.welfare_activity_default
            )
        }
    }
}
