/*
 * Uses the same WXCallbackActivity entry and view cache under this package, with findViewById run
 * once per id with a view until the cache is cleared.
 */
package com.solmevan.doctor.wxapi

import android.view.View
import com.umeng.socialize.weixin.view.WXCallbackActivity
import java.util.HashMap

class WXEntryActivity : WXCallbackActivity() {
    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view: View? = viewCache!![i]
        if (view == null) {
            view = findViewById<View>(i)
            viewCache!![i] = view
        }
        return view
    }

    /**
     * Leaves the map allocated, so later lookups refill it rather than recreate it.
     */
    fun clearViewCache() {
        if (viewCache != null) viewCache!!.clear()
    }
}
