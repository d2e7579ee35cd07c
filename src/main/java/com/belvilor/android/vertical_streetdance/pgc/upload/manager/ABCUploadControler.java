package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.os.Handler;

import java.util.List;

/**
 * 上传控制接口
 * 功能:
 * 1.setList to store the list of objects to upload.
 * 2.start upload.
 * 3.cancel upload.
 * 4.release the handler.
 * 5.setHandler for listen callback.
 */
public abstract class ABCUploadControler<T> {
    /**
     * store the list of objects to upload
     * @param list
     */
    public abstract void setList(List<T> list);

    /**
     * start to upload file
     */
    public abstract void start();

    /**
     * for such case like quit app (no network,don't want to upload etc...)
     */
    public abstract void stop();

    /**
     * null the handler setted before
     */
    public abstract void releaseHandler();

    /**
     * set the handler to listen the upload progress
     * @param handler
     */
    public abstract void setHandler(Handler handler);

}
