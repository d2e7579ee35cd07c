// Stand-in for the Alipay SDK (not available here): every payment answers cancelled (6001) unless a test sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next payments answer with, e.g. "9000" for paid. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
