// Stand-in for Huawei HMS Agent's HMSAgent (com.huawei.android.hms.agent), which no registry here serves.
// Billing stand-in: a payment is answered "not paid" unless a test set the next answer.
package com.huawei.android.hms.agent;

import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.entity.pay.PayResultInfo;

public final class HMSAgent {

    public static final class AgentResultCode {
        public static final int HMSAGENT_SUCCESS = 0;
    }

    public static final class Pay {

        // The answer when nothing was paid.
        private static final int NOT_PAID = -1005;

        private static Integer nextResult;

        // For tests only: the next pay() answers this code (then it is "not paid" again).
        public static void setResultForTest(int retCode) {
            nextResult = retCode;
        }

        /**
         * No pay screen opens; the handler is called at once, unlike HMS Agent, which starts
         * Huawei's pay flow.
         */
        public static void pay(PayReq request, PayHandler handler) {
            int retCode = nextResult == null ? NOT_PAID : nextResult;
            nextResult = null;
            handler.onResult(retCode, retCode == AgentResultCode.HMSAGENT_SUCCESS ? new PayResultInfo() : null);
        }
    }
}
