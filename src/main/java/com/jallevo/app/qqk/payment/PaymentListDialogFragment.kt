package com.jallevo.app.qqk.payment

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.jallevo.app.qqk.AppConfig
import com.jallevo.app.qqk.app.ToastHelper
import com.solmevan.doctor.R
import com.xf.pay.PayCallback
import com.xf.pay.PayFactory
import com.xf.pay.PayParams
import com.xf.pay.PayType

/**
 * The pay methods of AppConfig.PAY_CHANNEL; a pick pays the order through the pay client.
 */
class PaymentListDialogFragment : DialogFragment() {
    companion object {
        private const val KEY_ORDER_ID = "orderId"

        fun newInstance(orderId: String, activity: Activity): PaymentListDialogFragment {
            val f = PaymentListDialogFragment()
            f.arguments = Bundle().apply { putString(KEY_ORDER_ID, orderId) }
            f.payActivity = activity
            return f
        }
    }

    private var payActivity: Activity? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val types = ArrayList<PayType>()
        val names = ArrayList<String>()
        if (AppConfig.PAY_CHANNEL.contains("ali")) {
            types.add(PayType.ALIPAY)
            names.add(getString(R.string.screen_pay_alipay))
        }
        if (AppConfig.PAY_CHANNEL.contains("wx")) {
            types.add(PayType.WXPAY)
            names.add(getString(R.string.screen_pay_wechat))
        }
        return AlertDialog.Builder(requireActivity()).setTitle(R.string.screen_pay_title)
                .setItems(names.toTypedArray()) { _, which -> pay(types[which]) }.create()
    }

    private fun pay(type: PayType) {
        val act = payActivity ?: requireActivity()
        val params = PayParams(orderID = arguments?.getString(KEY_ORDER_ID) ?: "")
        PayFactory.getPayClient()?.pay(act, params, object : PayCallback {
            override fun onSuccess(resultCode: String) {
                dismissAllowingStateLoss()
            }

            override fun onFailure(resultCode: String) {
                ToastHelper.showToast(act.getString(R.string.screen_pay_failed), act)
            }

            override fun onCancel(resultCode: String) {
                ToastHelper.showToast(act.getString(R.string.screen_pay_cancelled), act)
            }
        }, type)
    }
}
