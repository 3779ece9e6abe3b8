package com.jallevo.app.qqk

import android.app.Application
import com.jallevo.app.qqk.user.ProfileLocalStore

class App : Application() {
    companion object {
        lateinit var instance: App
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ProfileLocalStore.init(this)
    }
}
