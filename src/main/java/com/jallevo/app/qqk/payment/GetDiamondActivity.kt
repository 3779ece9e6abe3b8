/*
 * Shows the earn-diamonds screen: three task tabs, a help icon that opens a web page, a button to
 * the purchase screen, and the current diamond total. The total is re-fetched from the server on
 * every onResume and whenever an event with code 35 arrives on the event bus. Each fetch saves the
 * profile to ProfileLocalStore and then reads the count back from it. onStart also fires account
 * sync and refresh calls whose callbacks do nothing. The event bus registration made in onCreate
 * is undone in onDestroy.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.jallevo.app.qqk.app.EventBusHelper
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_get_diamond.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GetDiamondActivity : BaseActivity() {
    private val fragmentList = ArrayList<Fragment>()
    /**
     * Tab titles are matched by position to the fragments built with indices 0, 1 and 2 in
     * initView, so both must keep the same order and length.
     */
    private val titles = arrayOf("每日任务", "新手任务", "进阶任务")

    companion object {
        const val TAG = "GetDiamondActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_diamond)
        EventBusHelper.register(this)
        initView()
    }

    private fun initView() {
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_make_diamond)
        iv_right.setImageResource(R.drawable.diamond_help)
        iv_right.visibility = View.VISIBLE
        iv_right.setOnClickListener {
            WebActivity.start(this, "https://m.vendor.example/special/explain.html")
        }
        fragmentList.add(DiamondTaskFragment.newInstance(0))
        fragmentList.add(DiamondTaskFragment.newInstance(1))
        fragmentList.add(DiamondTaskFragment.newInstance(2))
        tab_layout.setViewPager(vp, titles, this, fragmentList)
        diamond_buy.setOnClickListener {
            startActivity(Intent(this, BuyDiamondActivity::class.java))
        }

    }

    override fun onStart() {
        super.onStart()
        // Both callbacks are empty, so these calls never update the screen themselves; the shown
        // total changes only through updateDiamonds.
        ApiClient.Account.sync(ProfileLocalStore.getUserId()) { }
        ApiClient.Account.refresh { }
    }

    override fun onResume() {
        super.onResume()
        updateDiamonds()
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so updateDiamonds may set the text
     * view from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<Int>){
        when(event.code){
            // 刷新我的钻石
            35 -> updateDiamonds()
        }
    }

    private fun updateDiamonds() {
        // The label is set from the store after saving, not from info directly, so it shows the
        // same stored count that the purchase screen checks against.
        ApiClient.ProfileUpdater.getUserInfo { info ->
            ProfileLocalStore.saveUserInfo(info)
            tv_diamond_total.text = ProfileLocalStore.getDiamondCount()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so events stop reaching this activity once its
        // views are gone.
        EventBusHelper.unregister(this)
    }

}
