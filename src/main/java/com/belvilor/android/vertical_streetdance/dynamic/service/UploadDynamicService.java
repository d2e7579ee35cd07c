package com.belvilor.android.vertical_streetdance.dynamic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.vertical_streetdance.dynamic.manager.UploadDynamicControl;

/**
 * 图片动态上传服务：启动时逐条上传未发布的动态，停止时中断当前上传
 */
public class UploadDynamicService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadDynamicControl.getInstance().start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadDynamicControl.getInstance().stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
