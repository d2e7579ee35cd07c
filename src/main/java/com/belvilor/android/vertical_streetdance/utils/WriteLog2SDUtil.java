/*
 * Collects timestamped debug lines in a shared static StringBuilder and later appends the whole
 * buffer to a file under the session root path. Both methods synchronize on the class, so lines
 * from several threads never interleave, and a flush never writes half a line.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * 用户数据同步的调试日志：append 先存在内存，writeLog 时追加到存储根目录的 log/sync_log.txt。
 * 日志关闭（Config.LOG_CLOSED）时只清空内存，不写文件
 */
public class WriteLog2SDUtil {

	private static final StringBuilder sLog = new StringBuilder();

	public static synchronized void append(String msg) {
		LogUtil.d(msg);
		sLog.append(DateUtil.getToday()).append(' ').append(msg).append('\n');
	}

	public static synchronized void writeLog() {
		String rootPath = Session.getInstance().getRootPath();
		if (!Config.LOG_CLOSED && StringUtil.isNotNull(rootPath) && sLog.length() > 0) {
			try {
				// The final true appends to the file instead of replacing it. Commons IO creates
				// missing parent directories such as log/.
				FileUtils.writeStringToFile(new File(rootPath, "log/sync_log.txt"), sLog.toString(), "UTF-8", true);
			} catch (IOException e) {
				LogUtil.e(e);
			}
		}
		// The buffer is emptied whether or not the write ran or failed. Lines are therefore
		// dropped when logging is closed, when the root path is empty, or when the write throws.
		sLog.setLength(0);
	}
}
