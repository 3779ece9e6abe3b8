// Stand-in for the vendor pay SDK's LoginCallback (com.xf.pay), which no registry here serves.
package com.xf.pay

interface LoginCallback {
    /** code 0 is a signed-in user. */
    fun onResult(code: Int, info: String)
}
