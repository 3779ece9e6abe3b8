package com.jallevo.app.qqk

import com.solmevan.doctor.R

/**
 * View ids under the names the screens use.
 */
object ViewIds {
    const val toolbar_back = R.id.toolbar_back
    const val toolbar_title = R.id.toolbar_title
    const val order_list = R.id.order_list

    object ResIds {
        const val toolbar_back = R.id.toolbar_back
        const val toolbar_title = R.id.toolbar_title
        const val about_name = R.id.about_name
        const val container = R.id.container
        const val rcy_vip_test = R.id.rcy_vip_test
        const val tv_title_info = R.id.tv_title_info
        const val tabLayout = R.id.tabLayout
    }

    object id {
        const val toolbar_back = R.id.toolbar_back
        const val toolbar_title = R.id.toolbar_title
        const val forget_next = R.id.forget_next
        const val forget_phone_number = R.id.forget_phone_number
        const val goal_list = R.id.goal_list
        const val goal_tip_bottom = R.id.goal_tip_bottom
        const val sms_next = R.id.sms_next
        const val sms_send_code = R.id.sms_send_code
        const val sms_verify_code = R.id.sms_verify_code
    }
}
