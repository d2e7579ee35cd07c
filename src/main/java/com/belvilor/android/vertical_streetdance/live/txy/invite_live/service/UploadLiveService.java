/*
 * Ties UploadLiveControler's singleton to this service's lifetime: each start command calls
 * start(), and onDestroy calls stop() before the base cleanup.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.vertical_streetdance.live.txy.invite_live.manager.UploadLiveControler;

/**
 * 直播图片/视频上传服务: while it runs, UploadLiveControler works through its queue; the controler
 * stops the service once the queue is empty.
 */
public class UploadLiveService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UploadLiveControler.getInstance().start();
		// Not sticky, so if the process is killed the system does not bring the service back by
		// itself.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadLiveControler.getInstance().stop();
		super.onDestroy();
	}
}
