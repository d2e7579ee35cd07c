/*
 * Holds the numeric status codes written to upload rows, and starts or stops three services:
 * UploadService for PGC videos, UploadLiveService and UploadDynamicService. Each start method
 * launches its service only when the running check reports it is not running. If startService
 * throws, the method logs the error and shows a toast. Only startUpload also requires Wi-Fi. The
 * two dynamic starts first reset retry counts through DynamicPicDao, either for every item or for
 * one. stop(int) saves the status through UploadPgcControler before stopping UploadService.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.service;

import android.content.Intent;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.dynamic.service.UploadDynamicService;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.service.UploadLiveService;
import com.belvilor.android.vertical_streetdance.pgc.upload.manager.UploadPgcControler;

public class UploadHelper{

	/**
	 * These values are stored in UploadingVideo.status. UploadPgcControler queues rows at
	 * UPLOADING_WAITING or UPLOADING_ONPROGRESS and writes UPLOADING_FAIL on errors.
	 */
	public static final int UPLOADING_WAITING = 0;
	public static final int UPLOAD_SUCCESS = 1;
	public static final int OFFLINE = 2;
	public static final int UPLOADING_FAIL = 3;
	public static final int UPLOADING_ONPROGRESS = 4;
	public static final int UPLOADING_SUCCESS = 10;		//	上传完成
	public static final int OFFLINEING = 90;
	public static final int DELETE = 99;
	public static final int ADMIN_DELETED = 100;
	public static final int RELATE_LOCAL_VIDEO = 101;

	public static final int VIDEO_NULL = 8;
	public static final int INVALID_FILE = 12;
	public static final int VIDEO_CHECKING = 20;
	public static final int VIDEO_CHECKING_FAIL = 21;
	public static final int RESET_NAME_AUDITING = 22;

	public static final int VIDEO_TRANSCODING = 11;		//转码
	public static final int VIDEO_TRANSCODING_FAIL = 13; //转码失败
	public static final int VIDEO_SCANING = 14;			//特征提取

	/**
	 * Created on the first getInstance call; UploadPgcControler uses it to stop UploadService.
	 */
	private static UploadHelper uploadHelper;

	public static UploadHelper getInstance() {
		if(uploadHelper == null) {
			uploadHelper = new UploadHelper();
		}
		return uploadHelper;
	}


	/** 启动PGC上传 */
	public void startUpload() {
		//没有wifi网络时，不启动上传。
		if(!NetworkUtil.isWifiAvailable()) {
			// Returns silently here, whereas UploadPgcControler.startUpload shows a toast when
			// Wi-Fi is missing.
			return;
		}

		//上传服务没有启动
		if(!Application.isRuningService(Application.getInstance(), UploadService.class.getName())) {
			// A service that is already running is not started again, so repeated calls start it
			// at most once while it runs.
			Intent intent = new Intent(Application.getInstance(), UploadService.class);
			try {
				Application.getInstance().startService(intent);
			} catch (Exception e) {
				CommonUtil.showToast(WaquApplication.getInstance(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
				LogUtil.e(e);
			}

		}
	}


	/**
	 * 启动直播上传
	 */
	public void startUploadLive(){
		// Unlike startUpload, this start has no Wi-Fi check.
		LogUtil.d("---服务开启   上传----");
		//上传服务没有启动
		if(!Application.isRuningService(Application.getInstance(), UploadLiveService.class.getName())) {
			LogUtil.d("---上传服务开启---");
			Intent intent = new Intent(Application.getInstance(), UploadLiveService.class);
			try {
				Application.getInstance().startService(intent);
			} catch (Exception e) {
				LogUtil.e(e);
				CommonUtil.showToast(WaquApplication.getInstance(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 启动全部动态上传
	 */
	public void startUploadAllDynamic(){
		LogUtil.d("上传动态 ：  开始");
		// resetTryCount runs before the running check, so the counts are reset whether or not the
		// service is started here.
		DaoManager.getDao(DynamicPicDao.class).resetTryCount();

		if(!WaquApplication.isRuningService(Application.getInstance(), UploadDynamicService.class.getName())) {
			Intent intent = new Intent(WaquApplication.getInstance(), UploadDynamicService.class);
			try {
				Application.getInstance().startService(intent);
			} catch (Exception e) {
				LogUtil.e(e);
				CommonUtil.showToast(WaquApplication.getInstance(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 动态上传
	 */
	public void startUploadSingleDynamic(DynamicPic dynamicPic){
		LogUtil.d("上传动态 ：  开始");
		// Resets only this item's count, and again does so before the running check.
		DaoManager.getDao(DynamicPicDao.class).resetTryCountForDynamic(dynamicPic);

		if(!WaquApplication.isRuningService(Application.getInstance(), UploadDynamicService.class.getName())) {
			Intent intent = new Intent(WaquApplication.getInstance(), UploadDynamicService.class);
			try {
				Application.getInstance().startService(intent);
			} catch (Exception e) {
				LogUtil.e(e);
				CommonUtil.showToast(WaquApplication.getInstance(), "请先开启上传服务。。。", Toast.LENGTH_SHORT);
			}
		}
	}

	/** 关闭直播上传 */
	public void stopLiveUpload(){
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadLiveService.class.getName())) {
			Application.getInstance().stopService(new Intent(Application.getInstance(), UploadLiveService.class));
		}
	}
	/** 关闭上传服务 */
	public void stop() {
		// Stops the service only when it is running, and unlike stop(int) it leaves the current
		// row's status unchanged.
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadService.class.getName())) {
			Application.getInstance().stopService(new Intent(Application.getInstance(), UploadService.class));
		}
	}

	/**
	 * 关闭动态上传服务
	 */
	public void stopDynamicUpload(){
		LogUtil.d("上传动态 ：  关闭");
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadDynamicService.class.getName())) {
			WaquApplication.getInstance().stopService(new Intent(WaquApplication.getInstance(), UploadDynamicService.class));
		}
	}

	public void stop(int status) {
		// The status is saved and STOP_UPLOAD is sent before the service stops, so the row keeps
		// the given status. For example, passing UPLOADING_WAITING (0) lets getUploadingVideo pick
		// the row again later.
		UploadPgcControler.getInstance().stop(status);
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), UploadService.class.getName())) {
			Application.getInstance().stopService(new Intent(Application.getInstance(), UploadService.class));
		}
	}
}
