/*
 * Long-lived service that does no work of its own. onStartCommand asks the system to restart it
 * after it is killed, and binding is refused by returning null.
 */
package com.belvilor.android.vertical_streetdance.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送的常驻服务，交给 PushManager.initialize，推送 SDK 在应用进程中运行于此服务下；
 * 推送消息由 WqIntentService 接收
 */
public class WqPushService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
