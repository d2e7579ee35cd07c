/*
 * Decides from the installed package name whether the running build belongs to the
 * com.belvilor.android. family of apps.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.Application;

/**
 * 区分蛙趣自有应用与合作方应用：合作方应用隐藏直播开播、拍摄、三方登录等入口，微信支付走网页
 */
public class AppManagerUtil {

	private static final String WAQU_PKG_PREFIX = "com.belvilor.android.";

	/** 蛙趣视频的包名 */
	public static String getWaquPkg() {
		return WAQU_PKG_PREFIX + "general_video";
	}

	/** 包名在蛙趣名下的即为自有应用 */
	public static boolean isWaquApp() {
		// Any package under the prefix counts, including the one returned by getWaquPkg.
		return Application.getInstance().getPackageName().startsWith(WAQU_PKG_PREFIX);
	}
}
