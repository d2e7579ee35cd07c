/*
 * Keeps the badge count in shared preferences and broadcasts each new value, together with the
 * app's launch activity, so the stored count and the shown badge move together.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.content.Context;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;

/**
 * 桌面图标角标：每条展示出的推送通知加一，进入应用清零
 */
public class BadgeNumUtil {

	private static final String FLAG_BADGE_NUMBER = "flag_badge_number";

	public static void sendBadgeNumber(Context context) {
		// Example: a stored 4 becomes 5. The 5 is saved before the broadcast, so the next call
		// continues from 5.
		int count = PrefsUtil.getCommonIntPrefs(FLAG_BADGE_NUMBER, 0) + 1;
		PrefsUtil.saveCommonIntPrefs(FLAG_BADGE_NUMBER, count);
		setBadgeNumber(context, count);
	}

	public static void resetBadgeNumber(Context context) {
		PrefsUtil.saveCommonIntPrefs(FLAG_BADGE_NUMBER, 0);
		setBadgeNumber(context, 0);
	}

	/** 通知支持角标广播的桌面；找不到启动页时不发送 */
	private static void setBadgeNumber(Context context, int count) {
		// The launch activity's class name is needed for the broadcast extras. Without it nothing
		// is sent, but the stored count has already changed.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}
