/*
 * Checks the API level against Build.VERSION.SDK_INT, and compares the running app's version name
 * with a required minimum one dotted segment at a time.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * 系统版本与应用版本判断
 */
public class SdkLevelUtil {

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isMarshmallowLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isNougatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	/**
	 * 应用版本号（versionName）是否不低于 minVersion，按点分的数字逐段比较，如 "6.2.2" 不低于 "6.2"；
	 * minVersion 为空时为 true
	 */
	public static boolean greatAndEquals(String minVersion) {
		if (StringUtil.isNull(minVersion)) {
			return true;
		}
		String[] cur = Application.getInstance().getVersionName().split("\\.");
		String[] min = minVersion.trim().split("\\.");
		// A missing segment counts as 0, so "6.2" and "6.2.0" compare equal. The first segment
		// that differs decides the result: for "6.10" against "6.9", 10 > 9 gives true, which
		// plain string order would not.
		for (int i = 0; i < Math.max(cur.length, min.length); i++) {
			int c = i < cur.length ? parse(cur[i]) : 0;
			int m = i < min.length ? parse(min[i]) : 0;
			if (c != m) {
				return c > m;
			}
		}
		// Every segment being equal means the version meets the minimum.
		return true;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
