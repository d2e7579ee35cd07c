/*
 * Drives the queue of PGC video uploads for the signed-in user, one video at a time. startUpload
 * needs Wi-Fi. It takes the first waiting or in-progress row from the UploadingVideo table, marks
 * it in progress and asks UploadSTSDataTask for upload credentials, with this object as the
 * listener. On success the resumable OSS upload runs on a new thread. On any failure the row is
 * marked failed and the next row is started, or UploadService is stopped when none remain. Each
 * status change is saved through UploadingVideoDao and reported to the inherited handler.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.manager;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.STData;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.UploadControlActivity;
import com.belvilor.android.vertical_streetdance.pgc.upload.adapter.UploadControlAdapter;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadHelper;
import com.belvilor.android.vertical_streetdance.pgc.upload.service.UploadService;
import com.belvilor.android.vertical_streetdance.pgc.upload.task.UploadSTSDataTask;

import java.io.File;
import java.util.List;

public class UploadPgcControler extends BaseUploadControler<UploadingVideo> implements UploadSTSDataTask.GetUploadSTSDataListener{

	/**
	 * Created on the first getInstance call and then kept in this static field;
	 * UploadHelper.stop(int) reaches the controller through it.
	 */
	private static UploadPgcControler uploadPgcControler;

	public static UploadPgcControler getInstance() {
		if(uploadPgcControler == null) {
			uploadPgcControler = new UploadPgcControler();
		}
		return uploadPgcControler;
	}

	@Override
	public void sendHandler(int what, UploadingVideo uploadingVideo) {
		// With no handler attached the event is dropped, but the database updates done by callers
		// still happen.
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			// The message carries only the video, under UploadControlActivity.UPLOAD_VIDEO; the
			// what code (STOP_UPLOAD, START_UPLOAD or UPLOADING_FAIL) tells the receiver which
			// event happened.
			Bundle bundle = new Bundle(1);
			bundle.putSerializable(UploadControlActivity.UPLOAD_VIDEO, uploadingVideo);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	@Override
	public void startUpload() {
		// 没有wifi网络时，暂停上传。
		if (!NetworkUtil.isWifiAvailable()) {
			CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.wify_not_connect), Toast.LENGTH_SHORT);
			// Stopping UploadService ends the whole queue, not only this video, and the row's
			// status is left unchanged.
			UploadHelper.getInstance().stop();
		} else if(uploadObject == null || uploadObject.status != UploadHelper.UPLOADING_ONPROGRESS) {
			// Reached only when nothing is current or the current row is not at
			// UPLOADING_ONPROGRESS (4). A row already at 4 means an upload is running, so the call
			// does nothing. getUploadingVideo may stop UploadService and return null, which leaves
			// uploadObject null.
			uploadObject =  getUploadingVideo();
			// A row whose file no longer exists is marked failed and the next queued video is
			// tried instead.
			if(uploadObject != null  && new File(uploadObject.videoPath).exists()) {
				// The row is marked in progress before the credential request, so a second
				// startUpload while the request is pending falls through without picking another
				// row.
				uploadObject.status = UploadHelper.UPLOADING_ONPROGRESS;
				DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
				sendHandler(UploadControlAdapter.START_UPLOAD, uploadObject);

				// The wid is sent when StringUtil.isNotNull accepts it, or else an empty string.
				// onVideoSTSSuccess later stores the wid the server returns, so a retry of the
				// same row sends that wid.
				UploadSTSDataTask mTask = new UploadSTSDataTask(WaquApplication.getInstance(),
						StringUtil.isNotNull(uploadObject.wid) ? uploadObject.wid : "",
								uploadObject.size, uploadObject.title,
								this);
				// This object is the task's GetUploadSTSDataListener, and its callbacks are
				// implemented below.
				mTask.start(STData.class);
			} else if (uploadObject != null) {
				// Failed and passed over as on an STS failure.
				onVideoSTSAuthFailure();
			}

		}
	}

	@Override
	public void startResuambleUpload(final STSData stsData) {
		// If UploadService has stopped in the meantime, the transfer is skipped and the row keeps
		// the wid just saved.
		if(WaquApplication.isRuningService(WaquApplication.getInstance(),
				UploadService.class.getName())) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					//第二步：Oss账号下上传视频
					resuambleUpload = new ResumableUploadPgc(getOssClient(WaquApplication.getInstance(), stsData), stsData);
					// uploadObject is read when the thread runs rather than when this method was
					// called, so it is whichever row is current at that moment.
					resuambleUpload.setUploadObject(uploadObject);
					resuambleUpload.setHandler(handler);
					resuambleUpload.resumableUploadWithRecordPathSetting();
				}
			});
			thread.start();
		}

	}

	/**
	 * Saves the given status and notifies with STOP_UPLOAD; does nothing when no upload is current.
	 */
	public void stop(int status) {
		if (uploadObject != null) {
			uploadObject.status = status;
			DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
			sendHandler(UploadControlAdapter.STOP_UPLOAD, uploadObject);
		}
	}

	/**
	 * Returns the first row for the signed-in user whose status is UPLOADING_WAITING (0) or
	 * UPLOADING_ONPROGRESS (4), in the order the query returns them, and does not change
	 * uploadObject. When there is no user, the user is a sid user, or no row matches, it stops
	 * UploadService as a side effect and returns null. Example: for rows with statuses 3 and 0,
	 * the status-0 row is returned.
	 */
	public UploadingVideo getUploadingVideo() {
		UploadingVideo upload = null;
		UserInfo ui = null;
		try {
			ui = Session.getInstance().getUserInfo();
		} catch (IllegalUserException e) {
			// An IllegalUserException leaves ui null, which leads to the stop branch below.
			LogUtil.e(e);
		}
		if(ui != null && !ui.isSidUser()) {
			List<UploadingVideo> list = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
					.whereOr(UploadingVideoDao.Properties.status.eq(UploadHelper.UPLOADING_WAITING),
							UploadingVideoDao.Properties.status.eq(UploadHelper.UPLOADING_ONPROGRESS))
					.where(UploadingVideoDao.Properties.uid.eq(ui.uid))
					.list();
			if(list != null && list.size() > 0) {
				upload = list.get(0);
			} else {
				UploadHelper.getInstance().stop();
			}
		} else {
			UploadHelper.getInstance().stop();
		}

		return upload;
	}

	@Override
	public void onVideoSTSAuthFailure() {
		// The failed video is reported with an UPLOADING_FAIL message before its status becomes
		// UPLOADING_FAIL, so the receiver sees it with its old status.
		if (uploadObject != null) {
			sendHandler(UploadControlAdapter.UPLOADING_FAIL, uploadObject);
			uploadObject.status = UploadHelper.UPLOADING_FAIL;
			DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
		}

		// The row just failed is no longer at status 0 or 4, so it is not picked again. A null
		// result has already stopped the service inside getUploadingVideo; otherwise the inherited
		// start() continues with the next row.
		if(getUploadingVideo() == null) {
			UploadHelper.getInstance().stop();
		} else {
			start();
		}
	}

	/**
	 * Same steps as onVideoSTSAuthFailure, plus a toast that is shown only when a video was
	 * current.
	 */
	@Override
	public void onVideoSTSError() {
		if (uploadObject != null) {
			sendHandler(UploadControlAdapter.UPLOADING_FAIL, uploadObject);
			uploadObject.status = UploadHelper.UPLOADING_FAIL;
			DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
			CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.get_sts_fail), Toast.LENGTH_SHORT);
		}

		if(getUploadingVideo() == null) {
			UploadHelper.getInstance().stop();
		} else {
			start();
		}
	}

	@Override
	public void onVideoSTSSuccess(STData data) {
		// Success requires both the reply and its data, and an empty reply is handled as a
		// failure.
		if (data != null && data.data != null) {
			if (uploadObject != null) {
				// isHaveUploaded and the server's wid are saved before the transfer begins.
				uploadObject.isHaveUploaded = true;
				uploadObject.wid = data.data.wid;
				DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
				startResuambleUpload(data.data);
			}
		} else {
			if (uploadObject != null) {
				// Here the status is set before the UPLOADING_FAIL message is sent, so the message
				// carries the failed status.
				uploadObject.status = UploadHelper.UPLOADING_FAIL;
				sendHandler(UploadControlAdapter.UPLOADING_FAIL, uploadObject);
				DaoManager.getDao(UploadingVideoDao.class).update(uploadObject);
				CommonUtil.showToast(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.get_sts_fail), Toast.LENGTH_SHORT);

				// The next row is looked up only when a video was current; with uploadObject null,
				// an empty reply does nothing further.
				if(getUploadingVideo() == null) {
					UploadHelper.getInstance().stop();
				} else {
					start();
				}
			}
		}
	}

}
