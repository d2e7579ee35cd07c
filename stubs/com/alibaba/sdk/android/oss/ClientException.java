// Stand-in for the Alibaba OSS SDK (not available here): a failure on this side (missing file, cancel, I/O).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
