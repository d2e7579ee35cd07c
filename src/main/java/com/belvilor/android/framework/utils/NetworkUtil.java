/*
 * Reports network state from the active connection of ConnectivityManager. Every query goes
 * through getActiveInfo, which returns a NetworkInfo only when that network is connected, so a
 * network that is present but not connected counts as none. All methods but isConnected use the
 * application instance, so they need no Context from the caller.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvilor.android.framework.Application;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/** 设置中"允许移动网络下载"开关 */
	public static final String FLAG_SWITCH_MOBILE_DOWN_LOAD = "flag_switch_mobile_down_load";

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveInfo(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A null context or a missing ConnectivityManager is also treated as no network.
		return info != null && info.isConnected() ? info : null;
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		return getActiveInfo(context) != null;
	}

	@SuppressWarnings("deprecation")
	public static boolean isWifiAvailable() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@SuppressWarnings("deprecation")
	public static boolean isMobileAvailable() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** 移动网络下且用户允许移动网络下载 */
	public static boolean isAllowedMobileDownLoad() {
		// Both must hold, so on Wi-Fi this is false; the setting defaults to off.
		return isMobileAvailable() && PrefsUtil.getCommonBooleanPrefs(FLAG_SWITCH_MOBILE_DOWN_LOAD, false);
	}

	/**
	 * 当前网络类型：ConnectivityManager.TYPE_MOBILE(0)、TYPE_WIFI(1) 等，无网络时为 -1
	 */
	@SuppressWarnings("deprecation")
	public static int getNetType() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		return info == null ? -1 : info.getType();
	}

	/**
	 * 网络模式描述：wifi、2g/3g/4g 或 mobile、none
	 */
	@SuppressWarnings("deprecation")
	public static String getNetMode() {
		NetworkInfo info = getActiveInfo(Application.getInstance());
		if (info == null) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			// Other types use the lower-cased type name, e.g. ETHERNET gives ethernet, or other
			// when the name is blank.
			return StringUtil.getValueOrDefault(info.getTypeName(), "other").toLowerCase();
		}
		switch (info.getSubtype()) {
			case android.telephony.TelephonyManager.NETWORK_TYPE_GPRS:
			case android.telephony.TelephonyManager.NETWORK_TYPE_EDGE:
			case android.telephony.TelephonyManager.NETWORK_TYPE_CDMA:
			case android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2g";
			case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
			case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
			case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
			case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
				return "3g";
			case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			// Any subtype not listed above, including an unknown one, gives mobile.
			default:
				return "mobile";
		}
	}
}
