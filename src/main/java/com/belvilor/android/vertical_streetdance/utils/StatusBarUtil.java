/*
 * Finds the platform's status_bar_height dimen by name and returns it in pixels, or 0 when the
 * identifier does not exist.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.content.Context;

/**
 * 状态栏
 */
public class StatusBarUtil {

	/** 状态栏高度（像素），取不到时为 0 */
	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}
}
