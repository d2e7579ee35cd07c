// Stand-in for the Alibaba HTTPDNS SDK (not available here): one resolver service for the process.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {

    private static final HttpDnsService SERVICE = new HttpDnsService();

    public static HttpDnsService getService(Context context, String accountId) {
        return SERVICE;
    }
}
