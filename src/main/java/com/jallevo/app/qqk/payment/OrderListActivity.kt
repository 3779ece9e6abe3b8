/*
 * Shows the user's orders in a paged list and starts payment for unpaid ones. onResume resets to
 * page 1 and getList replaces the rows; reaching the list end triggers load-more, which raises the
 * page and appends the reply. A pay tap goes through payToWay, which picks a route from
 * ToastHelper.getChannel() and the package name: a channel-specific pay-info request and pay
 * client, or PaymentListDialogFragment. Channel "5" in the matching package runs loginForMi first,
 * and a successful pay callback reruns onResume to reload the list. Other child taps open
 * OrderInfoActivity.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.network.ApiClient
import com.jallevo.app.qqk.network.OrderListResponse
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import com.xf.pay.LoginCallback
import com.xf.pay.PayCallback
import com.xf.pay.PayFactory
import com.xf.pay.PayParams
import com.xf.pay.PayType

class OrderListActivity : BaseActivity() {
    /**
     * 1-based page last requested; onResume sets it to 1 and load-more increments it.
     */
    private var page = 1
    private lateinit var orderlistAdapter: OrderListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_my_order)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.order_list).layoutManager = layoutManager
        orderlistAdapter = OrderListAdapter()
        findViewById<RecyclerView>(R.id.order_list).adapter = orderlistAdapter
        // The divider follows the list's orientation; when the transparent drawable resolves it
        // replaces the default line, so rows are only spaced apart.
        val decoration = DividerItemDecoration(this, layoutManager.orientation)
        ContextCompat.getDrawable(this, R.drawable.shape_divider_transparent)?.let {
            decoration.setDrawable(it)
        }
        findViewById<RecyclerView>(R.id.order_list).addItemDecoration(decoration)

        orderlistAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as OrderListResponse
            // item_info and goods_detail, the other registered children, fall to the else branch
            // and open the order details; the pay button is only visible for orders waiting for
            // payment.
            when (view.id) {
                R.id.item_pay -> {
                    // Here payment waits for the login callback, so a nonzero login code means
                    // payToWay never runs; the return stops it from also running immediately.
                    if(ToastHelper.getChannel() == "5" && this.packageName == "com.jallevo.app.qqk") {
                        loginForMi {
                            payToWay(data) }
                        return@setOnItemChildClickListener
                    }
                    payToWay(data)
                }
                else -> {
                    val intent = Intent(this, OrderInfoActivity::class.java)
                    intent.putExtra("ARG_ORDER_ID", data.orderId)
                    startActivity(intent)
                }
            }
        }
        // The page number goes up before the request. Each reply is handled as the page it asked
        // for, even when onResume resets to page 1 while it is in flight.
        orderlistAdapter.setOnLoadMoreListener({
            page++
            getList()
        }, findViewById<RecyclerView>(R.id.order_list))
    }

    /**
     * Runs listener only when the login client reports code 0, then records the login in
     * ProfileLocalStore; a nonzero code shows a toast instead. A null login client skips the call,
     * so neither listener nor toast runs.
     */
    private fun loginForMi(listener : () -> Unit) {
        val payManager = PayFactory.getLoginClient()
        payManager?.login(this, object : LoginCallback{
            override fun onResult(code: Int, info: String) {
                if(code != 0) {
                    ToastHelper.showToast("支付失败，请重试", this@OrderListActivity)
                    return
                }
                listener()
                ProfileLocalStore.setMiLogin(true)
            }
        })
    }

    /**
     * Channel "1" fetches Hw pay info for HWPayUtils.payHw; "3" and "5" fetch pay info and call
     * the pay client with PayType.VIVOPAY or PayType.MIPAY, but only in the com.jallevo.app.qqk
     * package. Every other case shows PaymentListDialogFragment for the order. A failed info
     * request shows its message as a toast.
     */
    private fun payToWay(data: OrderListResponse) {
        when (ToastHelper.getChannel()) {
            "1" -> {
                ApiClient.NetworkApi.getHwPayInfo(data.orderId, {
                    HWPayUtils.payHw(this,it,data.orderId) }
                ) { _, msg -> ToastHelper.showToast(msg, this@OrderListActivity) }
            }
            "3" -> {
                if(this.packageName == "com.jallevo.app.qqk") {
                    ApiClient.NetworkApi.getVivoPayInfo(data.orderId, {
                        val params = PayParams(orderID = it.orderNumber, signature = it.signature, vivosignmethod = it.signMethod, vivoSignature = it.vivoSignature, money = it.money, bizNo = it.bizNo, accessKey = it.accessKey)
                        val mPayClient = PayFactory.getPayClient()
                        mPayClient?.pay(this@OrderListActivity, params, object: PayCallback{
                            override fun onSuccess(resultCode: String) {
                                // Rerunning onResume resets page to 1 and replaces the rows with a
                                // fresh first page.
                                this@OrderListActivity.onResume()
                            }

                            override fun onFailure(resultCode: String) {
                                ToastHelper.showToast("支付失败", this@OrderListActivity)
                            }

                            override fun onCancel(resultCode: String) {
                                ToastHelper.showToast("支付取消", this@OrderListActivity)
                            }
                        }, PayType.VIVOPAY)
                    }) { _, msg -> ToastHelper.showToast(msg, this@OrderListActivity) }
                } else {
                    val paymentListDialog = PaymentListDialogFragment.newInstance(data.orderId, this)
                    paymentListDialog.show(supportFragmentManager, "PaymentListDialog")
                }
            }
            "5" -> {
                if(this.packageName == "com.jallevo.app.qqk") {
                    ApiClient.NetworkApi.getMiPayInfo(data.orderId, {
                        // This route passes only bizNo and payToken; the remaining PayParams
                        // arguments keep their defaults.
                        val params = PayParams(bizNo = it.bizNo, payToken = it.payToken)
                        val mPayClient = PayFactory.getPayClient()
                        mPayClient?.pay(this@OrderListActivity, params, object: PayCallback{
                            override fun onSuccess(resultCode: String) {
                                this@OrderListActivity.onResume()
                            }

                            override fun onFailure(resultCode: String) {
                                ToastHelper.showToast("支付失败", this@OrderListActivity)
                            }

                            override fun onCancel(resultCode: String) {
                                ToastHelper.showToast("支付取消", this@OrderListActivity)
                            }
                        }, PayType.MIPAY)
                    }) { _, msg -> ToastHelper.showToast(msg, this@OrderListActivity) }
                } else {
                    val paymentListDialog = PaymentListDialogFragment.newInstance(data.orderId, this)
                    paymentListDialog.show(supportFragmentManager, "PaymentListDialog")
                }
            }
            else -> {
                val paymentListDialog = PaymentListDialogFragment.newInstance(data.orderId, this)
                paymentListDialog.show(supportFragmentManager, "PaymentListDialog")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        page = 1
        getList()
    }

    private fun getList() {
        // The local copy shadows the field, so the request argument and the page-1 check below
        // both read this snapshot.
        val page = page
        ApiClient.NetworkApi.getOrderList(page.toString()
        ) { orderlist ->
            if (page == 1) {
                orderlistAdapter.setNewData(orderlist)
                orderlistAdapter.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.order_list))
                return@getOrderList
            }
            // For later pages, e.g. page 2 with 10 rows appends them and re-arms load-more, while
            // page 3 with 0 rows ends paging and the field stays at 3.
            if (orderlist.size == 0) orderlistAdapter.loadMoreEnd()
            else {
                orderlistAdapter.addData(orderlist)
                orderlistAdapter.loadMoreComplete()
            }
        }
    }

    /**
     * Binds one order per row; waitingPay drives the status text and color, the price label, the
     * deadline text and whether the pay button shows.
     */
    internal class OrderListAdapter :
            BaseQuickAdapter<OrderListResponse, BaseViewHolder>(R.layout.item_order) {
        override fun convert(helper: BaseViewHolder, item: OrderListResponse) {
            helper.setText(R.id.item_id, mContext.getString(R.string.format_order_id, item.orderId))
            helper.setText(R.id.item_status, if (item.waitingPay) R.string.label_pay_waiting else R.string.label_paid)
            helper.setTextColor(R.id.item_status, ContextCompat.getColor(mContext,
                    if (item.waitingPay) R.color.colorPrimaryRed else R.color.colorLightGrey))
            ImageLoader.load(helper.getView(R.id.item_image), item.image, R.drawable.welfare_activity_default)
            helper.setText(R.id.item_title, item.title)
            // setGone shows the view when the flag is true and sets it GONE otherwise.
            helper.setGone(R.id.item_mark_book, item.hasBook)
            helper.setGone(R.id.item_mark_video, item.hasVideo)
            helper.setText(R.id.item_type, mContext.getString(R.string.format_goods_type, item.goodsType))
            helper.setText(R.id.item_time, mContext.getString(R.string.format_order_time, item.orderTime))
            val string = if (item.waitingPay) mContext.getString(R.string.label_pay_rmb_waiting)
            else mContext.getString(R.string.label_pay_rmb_finish)
            // The label is drawn at 60% size and the price at full size; e.g. a 3-character label
            // before "9.90" shrinks only characters 0–2.
            val prefix = SpannableStringBuilder(string + item.price)
            prefix.setSpan(RelativeSizeSpan(0.6f), 0, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.item_price, prefix)

            val string1 = mContext.getString(R.string.label_pay_finish_time)
            val string2 = item.payEndTime
            // The deadline comes first, colored red, then a space and the label; paid orders get
            // empty text.
            val prefix2 = SpannableStringBuilder(string2 + " " + string1)
            prefix2.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimaryRed)), 0, string2.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.item_description, if (item.waitingPay) prefix2 else "")

            helper.setGone(R.id.item_pay, item.waitingPay)
            // Registering these three children is what routes their taps to the activity's item
            // child click listener.
            helper.addOnClickListener(R.id.item_pay)
            helper.addOnClickListener(R.id.item_info)
            helper.addOnClickListener(R.id.goods_detail)
        }
    }

    companion object {
        const val TAG = "OrderListActivity"
    }
}
