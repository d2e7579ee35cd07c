// Stand-in for the Alibaba OSS SDK (not available here): a failure answered by the storage service.
package com.alibaba.sdk.android.oss;

/**
 * Holds only a message; the SDK's version also carries status and error codes.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
