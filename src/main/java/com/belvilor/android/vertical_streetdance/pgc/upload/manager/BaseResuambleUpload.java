/*
 * Runs a single OSS resumable upload and leaves reporting to subclasses. setUploadObject takes the
 * local file path from the item. getRequest builds a request for the bucket and key in stsData,
 * using that path and a record directory, adds the server callback fields and forwards progress to
 * sendProgressHandler. resumableUploadWithRecordPathSetting starts the upload, blocks until it
 * ends and passes the outcome to onUploadSuccess or onUploadFail. oss, stsData and the item must
 * be set before starting, since the request reads them.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.os.Handler;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;

import java.io.File;
import java.util.HashMap;

public abstract class BaseResuambleUpload<T> extends AbsResuambleUpload<T> {

	protected OSS oss;

	protected String uploadPath;

	protected STSData stsData;

	protected String uploadRecordFilePath;
	
	protected String callBack;

	protected Handler handler;

	protected OSSAsyncTask resumableTask;

	protected ResumableUploadRequest request;
	
	protected T uploadObject;

	@Override
	public String generateRecordFileIfNo() {
		// Every upload shares this one directory under the session root; the SDK keeps its resume
		// records there, so a later request for the same file can continue rather than restart.
		uploadRecordFilePath = Session.getInstance().getRootPath()+ "/oss_upload";
		File recordFileRootDir = new File(uploadRecordFilePath);
		if (!recordFileRootDir.exists()) {
			recordFileRootDir.mkdirs();
		}
		return uploadRecordFilePath;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = null;
		this.handler = handler;
	}

	@Override
	public void releaseHandler() {
		handler = null;
	}

	public abstract void sendHandler(int what);
	/**
	 * 显示上传结果通知，默认不处理
	 * @param isSuccess
	 */
	protected void showNotification(boolean isSuccess){
	}

	/**
	 * 上传成功回调
	 * @param result
	 */
	protected abstract void onUploadSuccess(ResumableUploadResult result);
	protected abstract void onUploadFail();

	/**
	 * 发送上传进度通知
	 * @param currentSize
	 * @param totalSize
	 */
	protected abstract void sendProgressHandler(long currentSize,long totalSize); 

	@Override
	public void stopUpload() {
		// Null until an upload has been started, in which case there is nothing to cancel.
		if (resumableTask != null) {
			resumableTask.cancel();
		}
	}

	/**
	 * 带回调地址的resumableUpload 方式上传
	 * path：文件路径
	 * record path: 断点续传需要的记录文件
	 * oss：阿里oss
	 */
	@Override
	public void resumableUploadWithRecordPathSetting() {
		ResumableUploadRequest request = getRequest();

		// The task is kept so stopUpload can cancel it; the call just below then blocks the
		// calling thread until the task ends.
		resumableTask = oss.asyncResumableUpload(request,
				new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
					@Override
					public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
						onUploadSuccess(result);
					}

					@Override
					public void onFailure(ResumableUploadRequest request, ClientException clientExcepion,
							ServiceException serviceException) {

							// Failure handling runs before the errors are logged, so a subclass
							// that starts the next upload there does so first; only service errors
							// show a toast.
							onUploadFail();
						if (clientExcepion != null) {
							LogUtil.e(clientExcepion);
							clientExcepion.printStackTrace();
						}
						if (serviceException != null) {
							CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getResources().getString(R.string.ali_service_error), Toast.LENGTH_SHORT);
							LogUtil.e(serviceException);
						}
					}
				});

		// 等待上传结束
		resumableTask.waitUntilFinished();
	}

	@Override
	public ResumableUploadRequest getRequest() {
		// 构造断点续传请求
		request = new ResumableUploadRequest(stsData.getBucketKey(), stsData.key, uploadPath, generateRecordFileIfNo());
		// Callback URL and body from stsData go with the request, for the storage service to call
		// after the object is stored.
		request.setCallbackParam(new HashMap<String, String>() {
			{
				put("callbackUrl",  stsData.getCallBack().callbackUrl);
				put("callbackBody",  stsData.getCallBack().callbackBody);
			}
		});

		request.setProgressCallback((request1, currentSize, totalSize) -> {
			sendProgressHandler( currentSize, totalSize);
        });
		// The same request is also kept in the request field.
		return request;
	}

	@Override
	public void setUploadObject(T uploadObject) {
		
		this.uploadObject=uploadObject;
		
		// Only these three item types set uploadPath; any other type leaves the previous path in
		// place.
		if(uploadObject instanceof UploadingVideo)
		{
			uploadPath=((UploadingVideo)this.uploadObject).videoPath;
		}else if(uploadObject instanceof UploadLiveData){
			uploadPath=((UploadLiveData)this.uploadObject).path;
		}
		else if(uploadObject instanceof  DynamicPic){
			uploadPath = ((DynamicPic)this.uploadObject).nativePic;
		}
	}
}
