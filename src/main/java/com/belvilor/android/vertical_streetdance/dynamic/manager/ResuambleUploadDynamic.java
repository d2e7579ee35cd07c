/*
 * Reacts to the outcome of one resumable upload of a DynamicPic image to Alibaba OSS and writes
 * the resulting state back to the DynamicPic table. UploadDynamicControl builds this object on a
 * background thread, sets uploadObject and calls resumableUploadWithRecordPathSetting. The
 * callbacks below then update uploadObject and use the inherited uploadPath. On success they hand
 * off to the controller's server publish step, and on failure they return control to the
 * controller's start().
 */
package com.belvilor.android.vertical_streetdance.dynamic.manager;

import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.Gson;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.BaseResuambleUpload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResuambleUploadDynamic extends BaseResuambleUpload<DynamicPic> {

    /**
     * Stores the OSS client and STS credentials in inherited fields. The upload object must still
     * be set before uploading, because both result callbacks update it.
     */
    public ResuambleUploadDynamic(OSS client, STSData stsData){
        this.oss = client;
        this.stsData = stsData;
    }

    @Override
    protected void sendProgressHandler(long currentSize, long totalSize) {
        // Progress is only logged. No UI or record is updated.
        LogUtil.d( "上传动态  ： 上传阿里云进度" + currentSize);
    }

    @Override
    public void sendHandler(int state) {

    }

    @Override
    protected void onUploadSuccess(ResumableUploadResult result) {
        LogUtil.d( "上传动态  ： 上传阿里云成功");
        Gson gson = new Gson();
        // The OSS callback body is parsed as JSON with success and url fields. A null or empty
        // body parses to null and falls into the else branch.
        CallbackServerReturn serverReturn = gson.fromJson(result.getServerCallbackReturnBody(), CallbackServerReturn.class);
        if(serverReturn != null && serverReturn.success && StringUtil.isNotNull(serverReturn.url)){
            List<String> urls = new ArrayList<String>();
            urls.add(serverReturn.url);
            uploadObject.picUrls = urls;
            LogUtil.d( "上传动态  ： 阿里云获取地址 = " + serverReturn.url);
            // aliStatus 10 is set only when a URL came back. UploadDynamicControl.startUpload
            // checks for it to skip re-uploading the image.
            uploadObject.aliStatus = 10;
        }else{
            LogUtil.d( "上传动态  ： 没有拿到阿里云地址");
            uploadObject.aliStatus = 3;
        }
        // Both branches reset tryCount to 0, save the record and go on to the server publish. As a
        // result, retryUploadToServer counts its attempts from zero.
        uploadObject.publishStatus = 1;
        uploadObject.tryCount = 0;
        DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
        UploadDynamicControl.getInstance().uploadDynamicToServer();
    }

    @Override
    protected void onUploadFail() {
        LogUtil.d( "上传动态  ： 上传阿里云失败");
        // A missing local file cannot be uploaded again, so the record is deleted. Otherwise it is
        // kept with aliStatus 3 and publishStatus 2, and one more attempt is counted.
        if(!new File(uploadPath).exists()){
            CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在", Toast.LENGTH_SHORT);
            DaoManager.getDao(DynamicPicDao.class).delete(uploadObject);
        }else{
            uploadObject.aliStatus = 3;
            uploadObject.publishStatus = 2;
            uploadObject.tryCount++;
            DaoManager.getDao(DynamicPicDao.class).update(uploadObject);
        }
        // In either case, control returns to the controller's start().
        UploadDynamicControl.getInstance().start();
    }


    /**
     * Shape of the JSON body returned by the OSS upload callback. Only success and url are read.
     */
    private class CallbackServerReturn{
        public boolean success;
        public String url;
    }

}
