// Stand-in for the Alipay SDK (not available here): every payment answers cancelled (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Ignores the order and always answers cancelled, unlike the SDK.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
