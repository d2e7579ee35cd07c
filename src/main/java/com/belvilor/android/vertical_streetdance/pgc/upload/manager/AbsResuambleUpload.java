/*
 * Declares the steps of one resumable upload of an item of type T: setting the item and handler,
 * building the request and record directory, running the upload and stopping it.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.os.Handler;

import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

public abstract class AbsResuambleUpload<T> {

    public abstract String generateRecordFileIfNo();

    public abstract void resumableUploadWithRecordPathSetting();

    public abstract void releaseHandler();

    public abstract void setHandler(Handler handler);

    public abstract void stopUpload();

    public abstract ResumableUploadRequest getRequest();

    public abstract void setUploadObject(T uploadingVideo);

}
