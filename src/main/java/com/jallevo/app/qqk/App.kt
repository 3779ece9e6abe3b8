/*
 * Sets up ProfileLocalStore when the process starts, before any screen reads it.
 */
package com.jallevo.app.qqk

import android.app.Application
import com.jallevo.app.qqk.user.ProfileLocalStore

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        ProfileLocalStore.init(this)
    }
}
