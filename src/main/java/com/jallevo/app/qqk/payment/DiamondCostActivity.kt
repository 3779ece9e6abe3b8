/*
 * Lets the user enter a diamond count, shows their stored balance, and keeps a live price line at
 * 100 diamonds per currency unit. A TextWatcher on the input rewrites the two fields
 * inputDiamondCount and transformPrice on every edit, and the confirm button reads them. The
 * watcher is attached before the input is prefilled from the intent, so a prefilled count is
 * converted at once. Confirm checks the count against the balance and then the multiple-of-ten
 * rule, and only when both pass returns count and price to the caller through setResult and
 * closes.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import com.jallevo.app.qqk.app.ToastHelper
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.ProfileLocalStore
import com.solmevan.doctor.R
import kotlinx.android.synthetic.main.activity_diamond_cost.*

class DiamondCostActivity : BaseActivity() {
    // 钻石数量
    private var inputDiamondCount: Int = 0
    // 折算金额（钻石数量 / 100）
    private var transformPrice: Float = 0f

    // Result extra keys under which the confirmed count and price are returned, so a caller reads
    // them with these same constants.
    companion object {
        const val ARG_INPUT_DIAMOND_COUNT = "ARG_INPUT_DIAMOND_COUNT"
        const val ARG_INPUT_DIAMOND_PRICE = "ARG_INPUT_DIAMOND_PRICE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond_cost)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_diamond_cost)
        val textDiamond = getString(R.string.label_your_diamond)
        val spannableStr = SpannableStringBuilder(textDiamond + ProfileLocalStore.getDiamondCount())
        // Only the label prefix gets this color; the appended balance digits keep the view's own
        // text color.
        spannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, textDiamond.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        diamond_count.text = spannableStr
        diamond_count_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field counts as zero, so clearing the input resets the price line to
                // 0.00 instead of leaving the old value.
                inputDiamondCount = if (s.toString() == "") 0 else s.toString().toInt()
                transformPrice = inputDiamondCount / 100f
                val textCost = getString(R.string.label_current_cost)
                val textYuan = getString(R.string.label_rmb_symbol)
                val textDiamondCost = String.format("%.2f", transformPrice)
                val spannableStr = SpannableStringBuilder(textCost + textYuan + textDiamondCost)
                spannableStr.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, textCost.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                diamond_cost.text = spannableStr
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // setText fires afterTextChanged above, so the count and price fields are set from this
        // prefill before the user can press confirm.
        diamond_count_input.setText(intent.getStringExtra("diamondCount"))
        diamond_confirm.setOnClickListener {
            // The balance check runs first, so an amount over the balance reports that failure
            // even when it is also not a multiple of ten.
            if (inputDiamondCount > ProfileLocalStore.getDiamondCount().toInt()) {
                ToastHelper.showToast("钻石数量不足", this)
                return@setOnClickListener
            }
            // The count must be a multiple of ten: 250 passes, while 255 shows the hint and
            // returns nothing.
            if (inputDiamondCount % 10 != 0) {
                ToastHelper.showToast(getString(R.string.label_diamond_count_input_tip), this)
                return@setOnClickListener
            }
            val intent = Intent()
            intent.putExtra(ARG_INPUT_DIAMOND_COUNT, inputDiamondCount)
            intent.putExtra(ARG_INPUT_DIAMOND_PRICE, transformPrice)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
}
