/*
 * Shows the packages for one product. The caller passes a title, product id and pay time as
 * extras, which onCreate reads before building the toolbar and list. Every onStart reloads the
 * packages from PackageRepository into the adapter. Tapping a row opens PackageDetailActivity with
 * that row's productId.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient.PackageRepository
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_package_list.*

class PackageListActivity : BaseActivity() {

    private lateinit var packageAdapter: PackageAdapter
    private var title: String? = ""
    private var productId: String? = ""
    private var payTime: String? = ""

    // Extra keys for the incoming intent; PID is also reused as the key on the intent sent to
    // PackageDetailActivity.
    companion object {
        const val TITLE = "title"
        const val PID = "product_id"
        const val PAYTIME = "pay_updatetime"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package_list)
        title = intent.getStringExtra(TITLE)
        productId = intent.getStringExtra(PID)
        payTime = intent.getStringExtra(PAYTIME)
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = title

        recy_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        packageAdapter = PackageAdapter()
        recy_list.adapter = packageAdapter
        // The empty view shows whenever the adapter holds no data, including before the first load
        // returns.
        packageAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        packageAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(this, PackageDetailActivity::class.java)
            intent.putExtra(PID, packageAdapter.data[position].productId)
            startActivity(intent)
        }
    }

    // Loading here rather than in onCreate refreshes the list each time the activity becomes
    // visible again, such as after returning from the detail screen.
    override fun onStart() {
        super.onStart()
        getPackageList()
    }

    private fun getPackageList() {
        // Both extras are required: if either is absent, getStringExtra returns null and the !!
        // throws before any request starts.
        PackageRepository.loadPackages(productId!!, payTime!!) { list ->
            packageAdapter.setNewData(list)
        }
    }

    class PackageAdapter : BaseQuickAdapter<PackageListResponse, BaseViewHolder>(R.layout.item_package_list) {
        override fun convert(helper: BaseViewHolder, item: PackageListResponse) {
            helper.setText(R.id.tv_package_title, item.title.trim())
            // Builds the teaching-period text as formatted start-end dates followed by the lesson
            // count.
            helper.setText(R.id.tv_date, "授课周期：${ToastHelper.formatDate(item.startDate.toInt())}-${ToastHelper.formatDate(item.endDate.toInt())}共(${item.lessonCount})课时")
            helper.setText(R.id.tv_time, "有效期剩余：${ToastHelper.formatRemaining(item.remainingTime.toInt())}")
        }
    }

}
