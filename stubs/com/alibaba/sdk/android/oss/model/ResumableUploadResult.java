// Stand-in for the Alibaba OSS SDK (not available here): a finished upload with the callback server's answer.
package com.alibaba.sdk.android.oss.model;

public class ResumableUploadResult {

    private final String serverCallbackReturnBody;

    public ResumableUploadResult(String serverCallbackReturnBody) {
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
