// Stand-in for the vendor pay SDK's PayCallback (com.xf.pay), which no registry here serves.
package com.xf.pay

interface PayCallback {
    fun onSuccess(resultCode: String)
    fun onFailure(resultCode: String)
    fun onCancel(resultCode: String)
}
