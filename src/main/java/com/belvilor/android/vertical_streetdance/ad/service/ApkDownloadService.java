package com.belvilor.android.vertical_streetdance.ad.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 广告应用后台下载期间保持运行的服务：下载由 DownloadApkManager 与 ApkDownloadNotice 进行，
 * 全部下载结束后 DownloadApkManager 停止本服务
 */
public class ApkDownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
