// Stand-in for the vendor pay SDK's PayParams (com.xf.pay), which no registry here serves.
package com.xf.pay

class PayParams(
    val orderID: String = "",
    val signature: String = "",
    val vivosignmethod: String = "",
    val vivoSignature: String = "",
    val money: String = "",
    val bizNo: String = "",
    val accessKey: String = "",
    val payToken: String = ""
)
