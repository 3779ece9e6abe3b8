/*
 * Acts as the WeChat callback screen by inheriting WXCallbackActivity. It also keeps an id-to-view
 * map that findCachedView builds on first use and clearViewCache empties.
 */
package com.solmevan.doctor.huawei.wxapi

import android.view.View
import com.umeng.socialize.weixin.view.WXCallbackActivity
import java.util.HashMap

/**
 * 没进行内容显示，回调由 SDK 处理
 */
class WXEntryActivity : WXCallbackActivity() {
    private var viewCache:HashMap<Int, View?>? = null
    fun findCachedView(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view:View? = viewCache!![i]
        // A stored null is treated as a miss, so an id with no view calls findViewById again on
        // every lookup.
        if (view == null) {
            view = findViewById<View>(i)
            viewCache!![i] = view
        }
        return view
    }

    fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }
}
