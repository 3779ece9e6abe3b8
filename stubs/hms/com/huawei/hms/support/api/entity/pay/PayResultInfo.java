// Stand-in for Huawei HMS's PayResultInfo (com.huawei.hms.support.api.entity.pay), which no registry here serves.
// The app reads nothing from it.
package com.huawei.hms.support.api.entity.pay;

public class PayResultInfo {
}
