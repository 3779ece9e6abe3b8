/*
 * Builds a payment request from a server response, submits it through HMSAgent.Pay, and on success
 * sends the user on according to a stored preference. createPayReq copies the response fields into
 * a PayReq. payHw submits that request with a callback. The callback calls startToSuccess only
 * when the result code is HMSAGENT_SUCCESS. startToSuccess then either opens the order list or
 * shows a toast, and finally closes the calling activity.
 */
package com.huawei.android.hms.agent

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.entity.pay.PayReq
import com.huawei.hms.support.api.entity.pay.PayResultInfo
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.network.HWResponse
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.user.ProfileLocalStore

object HWPayUtils {

    /**
     * Every field is copied one to one from the response, except sdkChannel and serviceCatalog,
     * which are fixed here.
     */
    private fun createPayReq(response: HWResponse): PayReq {
        val req: PayReq = PayReq()
        req.productName = response.productName // 商品名称
        req.productDesc = response.productDesc // 商品描述
        req.merchantId = response.merchantId // 商户id
        req.applicationID = response.applicationId // 应用id
        req.amount = response.amount // 总金额
        req.requestId = response.requestId // 请求订单号
        req.sdkChannel = 1 // 发起支付请求时，应用运营方固定设置为 1
        req.country = response.country // 国家码
        req.currency = response.currency // 币种信息
        req.merchantName = response.merchantName // 商家名称
        req.serviceCatalog = "X5" // 订阅服务分类信息
        req.sign = response.sign // 签名信息

        return req
    }

    fun payHw(mContext: Activity, response: HWResponse, orderCode: String) {
        val req = createPayReq(response)
        HMSAgent.Pay.pay(req, object : PayHandler {
            override fun onResult(retCode: Int, payInfo: PayResultInfo?) {
                // Any other retCode is ignored, so a failed payment produces no navigation, toast
                // or finish.
                if (retCode == HMSAgent.AgentResultCode.HMSAGENT_SUCCESS) {
                    startToSuccess(mContext)
                }
            }
        })
    }

    private const val PUBKEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoKe0wcFZ2KF8rXZ/HpjQtiBsHheZTjRLcs9Bi0DcnZo2FGy4DV7JxAqOUOq8o+dInb0bFPAuVfeJxoJ9WfXJVZMswejxAAMsFceWX0gUbpKZjw5YtiIlR5d0Q+SW1zTx9PhaWYLF60KX9uMYRIpyHapJ+6nDte5PGycAUZ7xG6Hf0DUfMnERqX2DmhaotWVSIhU0qHcESXnAtUeS4yR+bt7H/v8wLY49WvZIRQZ6udsbNcMLCNI+uUF4CL3DPaSGc8Xp7xeRS0VNMasSOblk4NLRvFFilAkEcUWSsfyU95UM6ruPO22deaVGQlR02qudy9y4zISiMYZZ0KqgEDbSowIDAQAB"

    private fun startToSuccess(activity: Activity) {
        // A stored mode of 0 opens the order list, and any other value only shows a toast.
        if (ProfileLocalStore.getPaySuccessMode() == 0) {
            Log.e("HWPayUtils", "-------------->订单列表")
            activity.startActivity(Intent(activity, OrderListActivity::class.java))
        } else {
            ToastHelper.showToast("支付成功", activity)
        }
        // When payment was started from the order list itself, that screen stays open. Any other
        // caller is finished, so the user lands on the order list or on the screen below.
        if (activity !is OrderListActivity) activity.finish()
    }
}
