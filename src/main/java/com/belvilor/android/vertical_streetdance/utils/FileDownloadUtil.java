/*
 * Downloads one URL to a file on a new thread. It streams into a temporary file and reports
 * progress, completion or failure through an optional Handler.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.os.Handler;

import com.belvilor.android.framework.utils.LogUtil;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台线程下载文件。先写入 path + ".tmp"，完成后改名为 path，未下完的文件不会被当作已下载。
 * handler 可为空，消息：1 进度（arg1 为百分比），2 完成，3 失败
 */
public class FileDownloadUtil {

	public void download(final String url, final String path, final Handler handler) {
		new Thread(() -> {
			File tmpFile = new File(path + ".tmp");
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(30 * 1000);
				// This is -1 when the server sends no length; progress then stays at 0 until
				// completion.
				long total = conn.getContentLength();
				tmpFile.getParentFile().mkdirs();
				in = conn.getInputStream();
				out = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[8192];
				long loaded = 0;
				int lastPercent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					loaded += len;
					int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
					// Only changed percentages are posted, so a download sends at most about 101
					// progress messages instead of one per buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						send(handler, 1, percent);
					}
				}
				// Closed before the rename so that all bytes are on disk when the final name
				// appears.
				out.close();
				if (!tmpFile.renameTo(new File(path))) {
					throw new IOException("rename " + tmpFile + " failed");
				}
				send(handler, 2, 100);
			} catch (Exception e) {
				LogUtil.e(e);
				// Closed before the partial file is deleted.
				IOUtils.closeQuietly(out);
				tmpFile.delete();
				send(handler, 3, 0);
			} finally {
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(out);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	private static void send(Handler handler, int what, int arg1) {
		if (handler != null) {
			// Messages run on the handler's thread: what is the state and arg1 is the percent.
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}
}
