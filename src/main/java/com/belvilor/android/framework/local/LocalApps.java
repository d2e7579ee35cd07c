package com.belvilor.android.framework.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 上报本机安装的（非系统）应用包名，事件 "lapps"
 */
public class LocalApps {

	public static void uploadLocalApps(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> names = new ArrayList<String>();
					for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
						if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
							names.add(info.packageName);
						}
					}
					Analytics.getInstance().event("lapps", "apps:" + StringUtil.join(names, "~"));
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}).start();
	}
}
