/*
 * Works out which page the app opens on at start from a stored preference and caches it in a
 * static field for the rest of the launch. getLaunchPage reads and caches the value,
 * checkOtherLandPage acts on it, and clearLaunchLandPage drops the cache so the next call reads
 * the preference again.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.app.Activity;
import android.content.Intent;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.ui.activitys.MainSnapActivity;

/**
 * 启动落地页（服务端配置 fallPage，存于 launch_land_new_page）：
 * "-1" 未设置，"1" 首页推荐，"3" 直播热门，"4" 直播新秀，"2"、"5" 神剪辑页
 */
public class LaunchLandUtil {

	private static final String LAUNCH_LAND_PAGE = "launch_land_new_page";

	/** 本次启动使用的落地页，启动期间不变，主界面退出时清空 */
	private static String sLaunchPage;

	public static String getLaunchPage() {
		if (sLaunchPage == null) {
			String page = PrefsUtil.getCommonStringPrefs(LAUNCH_LAND_PAGE, "-1");
			// 未设置时不记住，主界面会写入默认的 "1"
			if ("-1".equals(page)) {
				return page;
			}
			// Once a value is cached, later writes to the preference are not seen until
			// clearLaunchLandPage runs.
			sLaunchPage = page;
		}
		return sLaunchPage;
	}

	/** 落地页的统计来源，在页面来源后加 "_land"，如 "phome_2_land" */
	public static String getLaunchLandRefer(String refer) {
		return refer + "_land";
	}

	public static void clearLaunchLandPage() {
		sLaunchPage = null;
	}

	/** 落地页不在主界面的标签中时（神剪辑页）打开该页，页内按落地页选中标签 */
	public static void checkOtherLandPage(Activity activity) {
		String page = getLaunchPage();
		// Only "2" and "5" start MainSnapActivity; every other value, including "-1", leaves the
		// current activity as it is.
		if ("2".equals(page) || "5".equals(page)) {
			activity.startActivity(new Intent(activity, MainSnapActivity.class));
		}
	}
}
