package com.belvilor.android.framework.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * 定时启动服务（如统计事件上报服务）
 */
public class AlarmSigner {

	private static AlarmSigner instance;

	private final Context context;

	private AlarmSigner(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AlarmSigner getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmSigner(context);
		}
		return instance;
	}

	/**
	 * 从 triggerAtMillis 起每隔 intervalMillis 启动一次服务；同一服务重复设置时替换之前的定时
	 */
	public void setAlarmTimeForService(Class<? extends Service> serviceClass, long triggerAtMillis, long intervalMillis) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, serviceClass),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		am.setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, pi);
	}
}
