/*
 * Runs one resumable OSS upload for a live item and reports it to a handler via Messages whose
 * bundles carry the UploadLiveData under action_upload_live_path. Progress goes out as what 133.
 * On completion the server callback body decides success and fills the item's URLs; on failure the
 * code picks 134 or 136. In every case UploadLiveControler.getInstance().start() follows, so the
 * controller's queue continues.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.BaseResuambleUpload;

import java.io.File;

public class ResuambleUploadLive extends BaseResuambleUpload<UploadLiveData> {

	/**
	 * The OSS client and STS credentials come from UploadLiveControler, which builds one of these
	 * on a worker thread per upload.
	 */
	public ResuambleUploadLive(OSS oss, STSData stsData){
		this.oss = oss;
		this.stsData = stsData;
	}
	
	@Override
	protected void sendProgressHandler(long progress, long max){
		if(handler != null){
			Message msg = new Message();
			msg.what = 133;
			Bundle mData = new Bundle(3);
			mData.putLong("current_size", progress);
			mData.putLong("total_size", max);
			mData.putSerializable("action_upload_live_path", uploadObject);
			msg.setData(mData);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void sendHandler(int what){
		if(handler != null){
			Message msg = new Message();
			msg.what = what;
			Bundle mData;
			// Only for 135 with an item is the same object also put under upload_success_url. The
			// Bundle sizes are capacity hints.
			if(what == 135 && uploadObject != null){
				mData = new Bundle(2);
				mData.putSerializable("upload_success_url", uploadObject);
			}else{
				mData = new Bundle(1);
			}
			mData.putSerializable("action_upload_live_path", uploadObject);
			msg.setData(mData);
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onUploadSuccess(ResumableUploadResult result) {
		CallbackServerReturn serverReturn = JsonUtil.fromJson(result.getServerCallbackReturnBody(), CallbackServerReturn.class);
		// Success needs a parsed body with success true and at least one of url, msg or path. url
		// wins over path, and if only msg is set the existing path is kept.
		if(serverReturn != null && serverReturn.success && (StringUtil.isNotNull(serverReturn.url) || StringUtil.isNotNull(serverReturn.msg) || StringUtil.isNotNull(serverReturn.path))){
			if(StringUtil.isNotNull(serverReturn.url)){
				uploadObject.path = serverReturn.url;
			} else if(StringUtil.isNotNull(serverReturn.path)){
				uploadObject.path = serverReturn.path;
			}
			uploadObject.bigUrl = serverReturn.bigUrl;
			uploadObject.smallUrl = serverReturn.smallUrl;
			uploadObject.msg = serverReturn.msg;
			uploadObject.success = true;
		}else{
			uploadObject.success = false;
		}
		sendHandler(135);
		//开启下一次上传;
		UploadLiveControler.getInstance().start();
	}

	@Override
	protected void onUploadFail() {
		// A missing local file gives 134 with a toast. With the file present, 136 is sent when
		// Wi-Fi is unavailable and 134 otherwise.
		if(!new File(uploadPath).exists()){
			CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在！", Toast.LENGTH_SHORT);
			sendHandler(134);
		}else{
			if(!NetworkUtil.isWifiAvailable()){
				sendHandler(136);
			}else{
				sendHandler(134);
			}
		}
		uploadObject.success = false;
		UploadLiveControler.getInstance().start();
	}
	
	private class CallbackServerReturn{
		@Expose
		public String url;

		@Expose
		public boolean success;

		@Expose
		public String bigUrl;

		@Expose
		public String smallUrl;

		@Expose
		public String msg;

		@Expose
		public String path;
	}
	
}
