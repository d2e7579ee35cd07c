// Stand-in for the Alibaba OSS SDK (not available here): an upload running on its own thread.
package com.alibaba.sdk.android.oss.internal;

public class OSSAsyncTask {

    private Thread thread;
    private volatile boolean canceled;

    public void start(Runnable work) {
        thread = new Thread(work, "oss-upload");
        thread.start();
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void waitUntilFinished() {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
