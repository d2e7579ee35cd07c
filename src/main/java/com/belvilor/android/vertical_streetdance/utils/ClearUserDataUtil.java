/*
 * Deletes per-user directories under the storage root on a pool thread, keeping only the directory
 * of the current uid user.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

/**
 * 清理存储根目录下其他用户的旧版私有目录（uid_xxx），当前用户的保留
 */
public class ClearUserDataUtil {

	public static void clearOtherUserData() {
		final String rootPath = Session.getInstance().getRootPath();
		if (StringUtil.isNull(rootPath)) {
			return;
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		// Computed on the calling thread. With no user, or a sid user, the value is empty, which
		// no uid directory name matches, so every uid directory is removed.
		final String curUserDir = userInfo == null || userInfo.isSidUser() ? "" : Session.UID_PRE_FIX + userInfo.uid;
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				File[] files = new File(rootPath).listFiles();
				// listFiles returns null when the root is missing or cannot be read.
				if (files == null) {
					return;
				}
				for (File file : files) {
					if (file.isDirectory() && file.getName().startsWith(Session.UID_PRE_FIX) && !file.getName().equals(curUserDir)) {
						FileHelper.delete(file.getAbsolutePath());
					}
				}
			}
		});
	}
}
