/*
 * Moves database files left under earlier names to the names Session now uses. These methods must
 * run before anything opens the new database, because an existing new file blocks the rename.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;

/**
 * 老用户升级时把旧数据库改为新的库名，启动时在打开数据库之前执行
 */
public class CheckProfileDbDataUtil {

	/** 3.0 之后安装的用户：sp 中记录的旧库名（如以 sid 命名的库）改为新库名 */
	public static void renameSidDb2NewDb() {
		String oldName = PrefsUtil.getStoreName();
		// An empty stored name means there is nothing to move.
		if (StringUtil.isNotNull(oldName)) {
			renameDb(oldName, Session.getInstance().getNewDbName());
		}
	}

	/** 3.0 之前的老用户：general_video.db 改为新库名，general_child.db 改为儿童库名，之后由 MergeChildDataTask 合并 */
	@SuppressWarnings("deprecation")
	public static void renameGeneralDb2NewDb() {
		renameDb("general_video.db", Session.getInstance().getNewDbName());
		renameDb("general_child.db", Session.getInstance().getDbName("general_child"));
	}

	/** 新库已存在时不覆盖；journal 文件随库一起改名 */
	private static void renameDb(String oldName, String newName) {
		// A rename onto the same name is skipped.
		if (oldName.equals(newName)) {
			return;
		}
		File oldDb = Application.getInstance().getDatabasePath(oldName);
		File newDb = Application.getInstance().getDatabasePath(newName);
		// Renames only when the old file exists and the target does not, so existing new data is
		// never overwritten. The journal is moved only after the main file has moved, and its own
		// rename result is ignored.
		if (oldDb.exists() && !newDb.exists() && oldDb.renameTo(newDb)) {
			new File(oldDb.getPath() + "-journal").renameTo(new File(newDb.getPath() + "-journal"));
			LogUtil.d("-----> rename db " + oldName + " to " + newName);
		}
	}
}
