/*
 * Caches the screen size and density in static fields and converts dp to pixels.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类；WIDTH、HEIGHT、DENSITY 由 setDisplay 在启动时记录
 */
public class ScreenUtil {

	public static int WIDTH;

	public static int HEIGHT;

	public static float DENSITY;

	/** 记录启动时的屏幕宽高和密度 */
	public static void setDisplay(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		DENSITY = dm.density;
	}

	/** 屏幕宽度，优先使用启动时记录的值 */
	public static int getScreenWidth(Context context) {
		// Filled lazily on first use and then kept until setDisplay runs again; getRtScreenWidth
		// reads the current width instead.
		if (WIDTH == 0) {
			setDisplay(context);
		}
		return WIDTH;
	}

	/** 屏幕高度，优先使用启动时记录的值 */
	public static int getScreenHeight(Context context) {
		if (HEIGHT == 0) {
			setDisplay(context);
		}
		return HEIGHT;
	}

	/** 当前（随横竖屏变化的）屏幕宽度 */
	public static int getRtScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dipValue) {
		// Adding 0.5 rounds to the nearest pixel for positive values: 3dp at density 1.5 is 4.5 +
		// 0.5, which gives 5.
		return (int) (dipValue * getDensity(context) + 0.5f);
	}
}
