/*
 * Drives pending dynamic image posts stored in the DynamicPic table, one record at a time, held in
 * the shared uploadObject field. startUpload picks a record and either resumes its server publish
 * or, for a fresh image, requests STS credentials. On STS success, a ResuambleUploadDynamic runs
 * on a background thread, and its callbacks call uploadDynamicToServer or start(). The server
 * publish retries through retryUploadToServer and sends a local broadcast with the dynamic id on
 * success or final failure. aliStatus, publishStatus and tryCount are saved after steps, and
 * startUpload reads them back to choose where to continue.
 */
package com.belvilor.android.vertical_streetdance.dynamic.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.STData;
import com.belvilor.android.vertical_streetdance.dynamic.service.UploadDynamicService;
import com.belvilor.android.vertical_streetdance.dynamic.task.UploadDynamicSTSDataTask;
import com.belvilor.android.vertical_streetdance.dynamic.task.UploadDynamicTask;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.BaseUploadControler;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;

import java.io.File;

public class UploadDynamicControl extends BaseUploadControler<DynamicPic> implements UploadDynamicSTSDataTask.UploadDynamicSTSDataListener {

    /**
     * Lazily created shared instance. getInstance creates it on the first call and returns the
     * same object afterwards.
     */
    public static UploadDynamicControl mUploadDynamicControl;

    public static UploadDynamicControl getInstance(){
        if(mUploadDynamicControl == null){
            mUploadDynamicControl = new UploadDynamicControl();
        }
        return mUploadDynamicControl;
    }

    @Override
    public void sendHandler(int state, DynamicPic uploadObject) {

    }

    @Override
    public void startUpload() {
        // With no network, the upload helper is told to stop instead of starting work.
        if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
            UploadHelper.getInstance().stopDynamicUpload();
            return;
        }
        uploadObject = getUploadingDynamic();
        if (uploadObject == null){
            LogUtil.d( "上传动态  ： 数据库没有数据");
            UploadHelper.getInstance().stopDynamicUpload();
            return;
        }
        LogUtil.d( "上传动态  ： 数据库获取动态数据 = " + uploadObject.nativePic);
        LogUtil.d( "上传动态  ： 数据库获取动态数据状态 = " + uploadObject.aliStatus);
        // A record without a local image path is passed over by calling start() without changing
        // it.
        if(StringUtil.isNull(uploadObject.nativePic)){
            start();
            return;
        }
        // aliStatus 10 is what onUploadSuccess sets after OSS returned a URL, so only the server
        // publish remains for this record.
        if(uploadObject.aliStatus == 10){
            LogUtil.d( "上传动态  ： 上传阿里云成功,上传后台服务器失败，开始重新上传");
            // publishStatus 0 is what a successful server publish sets, so this record is finished
            // and removed.
            if(uploadObject.publishStatus == 0){
                LogUtil.d( "上传动态  ： 上传阿里云成功,上传后台服务器成功异常条目，删除，开始上传下一条");
                DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
                start();
            }else{
                if(!CommonUtil.isEmpty(uploadObject.picUrls)){
                    uploadDynamicToServer();
                }else if(StringUtil.isNotNull(uploadObject.nativePic)){
                    uploadObject.aliStatus = 3;
                    uploadObject.publishStatus = 2;
                    DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
                    start();
                }else{
                    start();
                }
            }
        }else{
            // Marks the record as in progress and saves it before requesting STS data, whose
            // callbacks continue the flow. The object name is the current millisecond time plus
            // .jpg (time 1234 gives 1234.jpg). The size comes from FileHelper.getDirSize on the
            // image file.
            uploadObject.publishStatus = 1;
            uploadObject.aliStatus = 4;
            DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
            new UploadDynamicSTSDataTask(WaquApplication.getInstance(),System.currentTimeMillis()+".jpg",FileHelper.getDirSize(new File(uploadObject.nativePic)),this).start(STData.class);
        }
    }

    /**
     * Returns null and stops the helper when no user is logged in. Otherwise it takes the next
     * record from the DAO's getFailDynamic.
     */
    private DynamicPic getUploadingDynamic() {
        DynamicPic dynamic;
        if (!Session.getInstance().isLogined()) {
            UploadHelper.getInstance().stopDynamicUpload();
            dynamic = null;
        } else {
            dynamic = DaoManager.getDao(DynamicPicDao.class).getFailDynamic();
        }
        return dynamic;
    }

    @Override
    public void startResuambleUpload(final STSData stsData) {
        // Does nothing unless UploadDynamicService is running, leaving the record in its saved
        // state.
        if(!WaquApplication.isRuningService(WaquApplication.getInstance(), UploadDynamicService.class.getName())){
            return;
        }
        // The OSS client is built and the upload started on a new thread rather than on the
        // caller's thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d( "上传动态  ： 开始上传");
                resuambleUpload = new ResuambleUploadDynamic(getOssClient(WaquApplication.getInstance(),stsData),stsData);
                // The upload's callbacks read and update this same object, so it must be set
                // before the upload starts.
                resuambleUpload.setUploadObject(uploadObject);
                resuambleUpload.resumableUploadWithRecordPathSetting();
            }
        });
        thread.start();
    }

    @Override
    public void onUploadDynamicSTSDataFail() {
        // Failing to get STS data counts as one more attempt. The helper stops if the DAO has no
        // record left; otherwise start() is called.
        uploadObject.aliStatus = 3;
        uploadObject.tryCount++;
        DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
        CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.get_sts_fail), Toast.LENGTH_SHORT);
        if(getUploadingDynamic() == null){
            UploadHelper.getInstance().stopDynamicUpload();
        }else{
            start();
        }
    }

    @Override
    public void onUploadDynamicSTSDataSuccess(STSData stsData) {
        // A null STSData is handled like a failure: tryCount grows and aliStatus goes back to 3
        // before start().
        if (stsData != null) {
            LogUtil.d( "上传动态  ： 获取动态成功");
            uploadObject.tryCount = 0;
            startResuambleUpload(stsData);
        } else {
            uploadObject.tryCount++;
            uploadObject.aliStatus = 3;
            DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
            start();
        }
    }

    /**
     * Publishes the current uploadObject to the server with a POST. The three outcomes are handled
     * in the listener below.
     */
    public void uploadDynamicToServer(){
        new UploadDynamicTask(uploadObject, new UploadDynamicTask.UploadDynamicListener() {
            @Override
            public void onSuccess(ResultInfoContent infoContent) {
                LogUtil.d( "上传动态  ： 上传阿里云成功,上传后台服务器失败，重新上传成功");
                // publishStatus 0 marks the record published. startUpload deletes such a record if
                // it is picked again with aliStatus 10.
                uploadObject.publishStatus = 0;
                DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
                // Local broadcast carrying the dynamic id under the key dynamic_ic.
                Intent intent = new Intent("action_upload_dynamic_success");
                intent.putExtra("dynamic_ic",uploadObject.did);
                LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                start();
            }

            @Override
            public void onFail() {
                LogUtil.d( "上传动态  ： 上传阿里云成功,上传后台服务器失败，重新上传失败");
                retryUploadToServer();
            }

            @Override
            public void onFailDelete(ResultInfoContent infoContent) {
                LogUtil.d( "上传动态  ： 上传阿里云成功,上传后台服务器失败，重新上传失败");
                if(infoContent != null){
                    // Result status 1 or 2 drops the record with no further retries. Any other
                    // status, or a null result, goes through retryUploadToServer.
                    if(infoContent.status == 1 || infoContent.status == 2){
                        DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
                        start();
                    }else{
                        retryUploadToServer();
                    }
                }else{
                    retryUploadToServer();
                }
            }
        }).start(Request.Method.POST,ResultInfoContent.class);
    }

    private void retryUploadToServer(){
        // Gives up once tryCount exceeds 1. Starting from tryCount 0: the first failure makes it 1
        // and retries, the second makes it 2 and retries. On the third failure 2 > 1, so
        // publishStatus becomes 2, tryCount becomes 3, a failure broadcast is sent and start() is
        // called. That is three server attempts in all.
        if(uploadObject.tryCount > 1 ){
            uploadObject.publishStatus = 2;
            uploadObject.tryCount++;
            DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
            Intent intent = new Intent("action_upload_dynamic_fail");
            intent.putExtra("dynamic_ic",uploadObject.did);
            LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
            start();
        }else{
            uploadObject.tryCount++;
            uploadDynamicToServer();
        }
    }
}
