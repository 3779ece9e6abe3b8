// Stand-in for the vendor pay SDK's PayFactory and clients (com.xf.pay), which no registry here serves.
// Sign-in/billing stand-in: no store account is reachable, so sign-in and payment fail.
package com.xf.pay

import android.app.Activity

object PayFactory {
    fun getLoginClient(): LoginClient? = LoginClient()

    fun getPayClient(): PayClient? = PayClient()
}

class LoginClient {
    fun login(activity: Activity, callback: LoginCallback) {
        callback.onResult(-1, "not available")
    }
}

class PayClient {
    fun pay(activity: Activity, params: PayParams, callback: PayCallback, type: PayType) {
        callback.onFailure("not available")
    }
}
