/*
 * Shared parent of the screens, giving them the logout step that MainActivity reacts to through
 * RESULT_OK.
 */
package com.jallevo.app.qqk.base

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.jallevo.app.qqk.user.ProfileLocalStore

/**
 * Base of every screen.
 */
open class BaseActivity : FragmentActivity() {

    /**
     * Logs out: forgets the stored login and tells the caller with RESULT_OK.
     */
    fun exitApp() {
        // Clearing comes first, so the login screen finds no stored login.
        ProfileLocalStore.clear()
        setResult(Activity.RESULT_OK)
        finish()
    }
}
