/*
 * Static helpers for empty checks, toasts, count formatting, the local IPv4 address, MD5 hex and
 * regex validators. showToast may be called from any thread: off the main thread it posts to a
 * Handler bound to the main Looper.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belvilor.android.framework.Application;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * 通用工具类
 */
public class CommonUtil {

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * 显示短时 Toast，可在任意线程调用
	 */
	public static void showToast(String msg) {
		showToast(Application.getInstance(), msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		// context must not be null here, because getString runs before the null check in the
		// overload it calls.
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(final Context context, final String msg, final int duration) {
		if (context == null || StringUtil.isNull(msg)) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context.getApplicationContext(), msg, duration).show();
			}
		};
		// On the main thread the toast shows at once; elsewhere it is posted and appears later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MAIN_HANDLER.post(show);
		}
	}

	/**
	 * 数量显示格式：小于一万原样显示，如 9999；一万以上以"万"为单位保留一位小数，如 12345 为 "1.2万"；一亿以上以"亿"为单位
	 */
	public static String getFilterCount(long count) {
		// Negative counts also fall here and print unchanged.
		if (count < 10000) {
			return String.valueOf(count);
		}
		if (count < 100000000) {
			return trimZero(count / 10000.0) + "万";
		}
		return trimZero(count / 100000000.0) + "亿";
	}

	private static String trimZero(double value) {
		// Rounds down, not to nearest. 19999 gives 1.9999, and floor(19.999)/10 = 1.9, so 1.9万.
		// 10000 gives 1.0, which is trimmed to 1万.
		String s = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
		return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
	}

	/** 本机 IPv4 地址，没有时返回空串 */
	public static String getIpAddress() {
		try {
			// Returns the first non-loopback IPv4 address in interface enumeration order; any
			// exception leads to the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return "";
	}

	/** 字符串的 MD5（32位小写十六进制） */
	public static String getMd5String(String str) {
		try {
			// A null input is hashed as the text null; errors give an empty string.
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 keeps each byte to two hex digits, so -1 prints as ff.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(e);
			return "";
		}
	}

	/** url 的主机名，无法解析时返回空串 */
	public static String getUrlHost(String url) {
		try {
			// A malformed or null url gives the empty string rather than an exception.
			return new URL(url).getHost();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean hasGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isEmail(String str) {
		return str != null && str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** 11位手机号，如 13812345678 */
	public static boolean isMobilePhone(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/** 固定电话，如 010-12345678 */
	public static boolean isTel(String str) {
		// The hyphen is optional, so 01012345678 also matches. The area code is 0 plus 2 or 3
		// digits, and the number is 7 or 8 digits.
		return str != null && str.matches("^0\\d{2,3}-?\\d{7,8}$");
	}

	/** QQ号：5到11位数字，不以0开头 */
	public static boolean isQQ(String str) {
		return str != null && str.matches("^[1-9]\\d{4,10}$");
	}
}
