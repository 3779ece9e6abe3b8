// Stand-in for Huawei HMS Agent's PayHandler (com.huawei.android.hms.agent), which no registry here serves.
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.entity.pay.PayResultInfo;

public interface PayHandler {
    void onResult(int retCode, PayResultInfo payInfo);
}
