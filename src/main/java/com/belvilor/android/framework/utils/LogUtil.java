/*
 * Writes debug and error logs under Config.LOG_TAG only while Config.LOG_CLOSED is false; a null
 * message is logged as null.
 */
package com.belvilor.android.framework.utils;

import android.util.Log;

import com.belvilor.android.framework.Config;

/**
 * 日志工具，仅在 config.xml 中 log closed="false" 时输出
 */
public class LogUtil {

	public static void d(String msg) {
		if (!Config.LOG_CLOSED) {
			Log.d(Config.LOG_TAG, String.valueOf(msg));
		}
	}

	public static void e(Throwable e) {
		if (!Config.LOG_CLOSED) {
			Log.e(Config.LOG_TAG, String.valueOf(e), e);
		}
	}
}
