/*
 * String helpers for blank checks, duration formatting, joining and Base64 decoding.
 */
package com.belvilor.android.framework.utils;

import android.util.Base64;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

/**
 * 字符串工具类
 */
public class StringUtil {

	/** null 或只含空白 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	public static String getValueOrDefault(String value, String defaultValue) {
		// A whitespace-only value also falls back to the default.
		return isNull(value) ? defaultValue : value;
	}

	/**
	 * 毫秒转为播放时长，如 65000 为 "01:05"，3725000 为 "01:02:05"
	 */
	public static String generateTime(long time) {
		// Negative times are clamped to 00:00. Hours are not capped, so 100 hours gives 100:00:00.
		long totalSeconds = Math.max(time, 0) / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	public static String join(Object[] array, String separator) {
		return array == null ? "" : join(Arrays.asList(array), separator);
	}

	public static String join(Collection<?> items, String separator) {
		StringBuilder sb = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				// A separator follows every item and the last one is cut off, so an empty
				// collection gives an empty string and null items print as null.
				sb.append(item).append(separator);
			}
			if (sb.length() > 0) {
				sb.setLength(sb.length() - separator.length());
			}
		}
		return sb.toString();
	}

	/** Base64 解码为 UTF-8 字符串 */
	public static String getFromBase64(String str) {
		// Blank input and undecodable input both give null.
		if (isNull(str)) {
			return null;
		}
		try {
			return new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}
}
