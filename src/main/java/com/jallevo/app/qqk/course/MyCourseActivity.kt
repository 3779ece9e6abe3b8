/*
 * Lists the user's bought courses in a RecyclerView. The list arrives from getMyCourse into
 * MyCourseAdapter, and a tap sends that row's title, productId and payTime to PackageListActivity.
 * Until data arrives, and when the request fails or returns nothing, the adapter shows the empty
 * view.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_my_course.*

/**
 * The user's courses; a row opens the course's packages.
 */
class MyCourseActivity : BaseActivity() {
    // Created with the activity, so the click listener and the network callback both use the same
    // adapter.
    private val courseAdapter = MyCourseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.screen_my_course)
        my_course_list.layoutManager = LinearLayoutManager(this)
        my_course_list.adapter = courseAdapter
        courseAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        // position indexes the adapter's current data, so the row read matches the one tapped.
        courseAdapter.setOnItemClickListener { _, _, position ->
            val item = courseAdapter.data[position]
            startActivity(Intent(this, PackageListActivity::class.java)
                    .putExtra(PackageListActivity.TITLE, item.title)
                    .putExtra(PackageListActivity.PID, item.productId)
                    .putExtra(PackageListActivity.PAYTIME, item.payTime))
        }
        ApiClient.CourseApi.getMyCourse(ProfileLocalStore.getUserId(), ProfileLocalStore.token, {
            courseAdapter.setNewData(it)
        })
    }

    class MyCourseAdapter : BaseQuickAdapter<MyCourseResponse, BaseViewHolder>(R.layout.item_my_course) {
        override fun convert(helper: BaseViewHolder, item: MyCourseResponse) {
            // Only the title is bound; the other fields are used only by the click.
            helper.setText(R.id.my_course_title, item.title)
        }
    }
}
