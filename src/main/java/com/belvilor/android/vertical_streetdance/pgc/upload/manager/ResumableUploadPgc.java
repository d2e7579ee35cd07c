/*
 * Uploads one UploadingVideo to OSS and reports through the Handler, each Message carrying the
 * video so the receiver knows which item it concerns. On success it shows a notification, marks
 * the video RELATE_LOCAL_VIDEO, saves it and asks UploadPgcControler to start the next upload. On
 * failure it picks a status from whether the file exists, whether wifi is on and the earlier
 * status. It then saves that status and starts the next upload unless the status is waiting.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.utils.NotificationHelper;

import java.io.File;

public class ResumableUploadPgc extends BaseResuambleUpload<UploadingVideo> {

	public ResumableUploadPgc(OSS ossClient, STSData stsData){
		oss=ossClient;
		this.stsData=stsData;
		// The decoded callback string is kept in callBack, while the request itself takes the
		// callback fields from stsData.getCallBack().
		callBack= StringUtil.getFromBase64(this.stsData.callback);
	}

	@Override
	protected void sendProgressHandler(long currentSize, long totalSize) {
		// Without a handler, progress is dropped and nothing is queued.
		if (handler!=null) {
			Message message=new Message();
			message.what=UploadControlAdapter.UPLOADING_PROGRESS;
			// Capacity matches the three entries put below.
			Bundle data=new Bundle(3);
			data.putLong(UploadControlAdapter.CURRENT_SIZE, currentSize);
			data.putLong(UploadControlAdapter.TOTAL_SIZE, totalSize);
			data.putSerializable(UploadControlActivity.UPLOAD_VIDEO, uploadObject);
			message.setData(data);
			// sendMessage queues the message, so the handler's thread receives it later.
			handler.sendMessage(message);
		}
	}

	@Override
	public void sendHandler(int what) {
		if (handler!=null) {
			Message message = new Message();
			message.what = what;
			Bundle data = new Bundle(1);
			data.putSerializable(UploadControlActivity.UPLOAD_VIDEO, uploadObject);
			message.setData(data);
			handler.sendMessage(message);
		}
	}

	@Override
	public void showNotification(boolean isSuccess) {
		// A notification is shown only when a saved row has the same videoPath as this video.
		if (uploadObject!=null&& DaoManager.getDao(UploadingVideoDao.class).queryBuilder().where(UploadingVideoDao.Properties.videoPath.eq(uploadObject.videoPath)).count()!=0) {
			try{
				String key;
				if (isSuccess) {
					key="pgc_upload_success_notification";
				}else {
					key="pgc_upload_fail_notificaiton";
				}
				Notification notification= NotificationHelper.getVideoUploadNotification(WaquApplication.getInstance(),uploadObject,isSuccess, key);
				if (notification!=null) {
					long currentTime= System.currentTimeMillis();
					NotificationManager notificationManager=(NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
					// The id is the current millisecond time without its first four digits, which
					// fits an int: 1234567890123 gives 567890123.
					notificationManager.notify(Integer.parseInt(String.valueOf(currentTime).substring(4, String.valueOf(currentTime).length())), notification);
					// The cache is released only after a notification has been posted.
					NotificationHelper.releaseCache();
				}
			}catch (Exception e){
				LogUtil.e(e);
			}
		}

	}
	@Override
	protected void onUploadSuccess(ResumableUploadResult result) {
				showNotification(true);

				sendHandler(UploadControlAdapter.UPLOADING_SUCCESS);

				// RELATE_LOCAL_VIDEO marks the upload as done. It is saved before the controller picks
				// the next item.
				uploadObject.status = UploadHelper.RELATE_LOCAL_VIDEO;
				DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);

				// 自己启动自己
				UploadPgcControler.getInstance().start();
	}

	@Override
	protected void onUploadFail() {

					// Failure rules: a missing file gives VIDEO_NULL, moves on, and does not retry.
					// No wifi, or waiting before the failure, gives UPLOADING_WAITING and waits
					// without moving on. Any other case gives UPLOADING_FAIL, counts as failed, and
					// moves on.
					File file = new File(uploadObject.videoPath);
					if (!file.exists()) {
						showNotification(false);
						CommonUtil.showToast(WaquApplication.getInstance(), "本地文件不存在！", Toast.LENGTH_SHORT);
						uploadObject.status = UploadHelper.VIDEO_NULL;
						// The UI receives UPLOADING_FAIL for a missing file, although the stored
						// status is VIDEO_NULL.
						sendHandler(UploadControlAdapter.UPLOADING_FAIL);

					} else {


						// Only wifi counts, so an upload that fails on a mobile connection goes to
						// waiting and is not marked failed.
						if (!NetworkUtil.isWifiAvailable()) {
							// 等待状态
							uploadObject.status = UploadHelper.UPLOADING_WAITING;
							sendHandler(UploadControlAdapter.UPLOADING_WAITING);
						} else if (uploadObject.status == UploadHelper.UPLOADING_WAITING) {
							// A video already waiting before this failure stays waiting even when
							// wifi is on, and no failure notification is shown.
							uploadObject.status = UploadHelper.UPLOADING_WAITING;
							sendHandler(UploadControlAdapter.UPLOADING_WAITING);
						} else {
							// 失败、等待重试
							showNotification(false);
							uploadObject.status = UploadHelper.UPLOADING_FAIL;
							sendHandler(UploadControlAdapter.UPLOADING_FAIL);
						}
					}
					// The status chosen above is saved in every branch, before the next upload is
					// picked, so a failed one is not picked again.
					DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
					if (uploadObject.status != UploadHelper.UPLOADING_WAITING) {
						// 自己启动自己
						UploadPgcControler.getInstance().start();
					}

	}
}
