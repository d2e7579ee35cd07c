// Stand-in for the Alibaba OSS SDK (not available here): client settings; the timeouts apply to the upload callback.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {

    int connectionTimeout = 15 * 1000;
    int socketTimeout = 15 * 1000;

    public void setConnectionTimeout(int millis) {
        connectionTimeout = millis;
    }

    public void setSocketTimeout(int millis) {
        socketTimeout = millis;
    }

    /**
     * Ignored: nothing is ever retried here, unlike in the SDK.
     */
    public void setMaxErrorRetry(int count) {
    }
}
