// Stand-in for the vendor pay SDK's PayType (com.xf.pay), which no registry here serves.
package com.xf.pay

enum class PayType { VIVOPAY, MIPAY, ALIPAY, WXPAY }
