/*
 * Ties UploadPgcControler's singleton to the service lifecycle: every start command calls start(),
 * and onDestroy calls stop() before the base cleanup. Being not sticky, the service is not brought
 * back by itself after its process is killed.
 */
package com.belvilor.android.vertical_streetdance.pgc.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.vertical_streetdance.pgc.upload.manager.UploadPgcControler;

/**
 * 用户视频（PGC）上传服务：启动时开始上传队列中的视频，停止时中断当前上传
 */
public class UploadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadPgcControler.getInstance().start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadPgcControler.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
