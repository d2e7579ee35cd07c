/*
 * Singleton that drains a queue of UploadLiveData one item at a time. startUpload takes the head
 * and requests STS credentials through UploadImgSTSDataTask. The task's callbacks either start a
 * resumable upload on a new thread or report 134 and move on. ResuambleUploadLive calls
 * getInstance().start() after each upload. When the list is empty, the live queue is stopped and
 * UploadHelper resumes its other uploads. uploadObject is the item in flight and is shared with
 * the upload thread.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager;

import android.os.Bundle;
import android.os.Message;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.STData;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.service.UploadLiveService;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UploadImgSTSDataTask;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.BaseUploadControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;

import java.io.File;

public class UploadLiveControler extends BaseUploadControler<UploadLiveData> implements UploadImgSTSDataTask.UploadImgSTSDataListener {
    private static UploadLiveControler instance;

    /**
     * Created lazily on first call; every later call returns the same object, which holds the
     * queue and the handler.
     */
    public static UploadLiveControler getInstance() {
        if (instance == null) {
            instance = new UploadLiveControler();
        }
        return instance;
    }

    @Override
    public void sendHandler(int what, UploadLiveData s) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            Bundle mData = new Bundle(1);
            // The bundle always carries the current uploadObject field, under the same key that
            // ResuambleUploadLive uses.
            mData.putSerializable("action_upload_live_path", uploadObject);
            msg.setData(mData);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void startUpload() {
        if (CommonUtil.isEmpty(list)) {
            UploadHelper.getInstance().stopLiveUpload();
            UploadHelper.getInstance().startUpload();
        } else {
            //获取sts数据;
            uploadObject = list.get(0);
            list.remove(0);
            try {
                UserInfo userInfo = Session.getInstance().getUserInfo();
                if (userInfo != null) {
                    // The object name is the current millis plus .mp4 for type 2 and .jpg
                    // otherwise, for example 12345.mp4. The size comes from FileHelper.getDirSize
                    // on the item's path.
                    UploadImgSTSDataTask mTask = new UploadImgSTSDataTask(WaquApplication.getInstance(),
                            System.currentTimeMillis() + (uploadObject.type == 2 ? ".mp4" : ".jpg"),
                            FileHelper.getDirSize(new File(uploadObject.path)), uploadObject, this);
                    mTask.start(STData.class);
                }
            } catch (IllegalUserException e) {
                LogUtil.e(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startResuambleUpload(final STSData stsData) {
        // If UploadLiveService is not running, no upload starts, and the item already removed from
        // the list is not retried here.
        if(!WaquApplication.isRuningService(WaquApplication.getInstance(), UploadLiveService.class.getName())){
            return ;
        }
        LogUtil.d("------开始上传-----"+uploadObject.pos);
        // The resumable upload runs off the calling thread, and its results reach handler through
        // ResuambleUploadLive's messages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                resuambleUpload = new ResuambleUploadLive(getOssClient(WaquApplication.getInstance(), stsData), stsData);
                resuambleUpload.setUploadObject(uploadObject);
                resuambleUpload.setHandler(handler);
                resuambleUpload.resumableUploadWithRecordPathSetting();
            }
        });
        thread.start();
    }

    @Override
    public void onUploadImgSTSDataFail() {
        // An STS failure reports 134 and moves on to the next queued item.
        sendHandler(134, uploadObject);
        startUpload();
    }

    @Override
    public void onUploadImgSTSDataSuccess(STSData data) {
        // With credentials in hand, the dequeued item goes straight to the resumable upload.
        startResuambleUpload(data);
    }
}
