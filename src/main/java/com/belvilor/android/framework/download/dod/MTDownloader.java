package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多线程下载器：服务器支持 Range 且文件大于 100KB 时分成 THREAD_COUNT 段并行下载，
 * 否则单连接下载。数据先写入 real_downloading/wid.mt，完成后移到 real_downloads/wid.0
 */
public class MTDownloader extends AbstractDownloader {

	private static final int THREAD_COUNT = 3;

	private static final int TIMEOUT = 15 * 1000;

	private final AtomicLong downloadedSize = new AtomicLong();

	private final Set<HttpURLConnection> connections = Collections.newSetFromMap(new ConcurrentHashMap<HttpURLConnection, Boolean>());

	private volatile boolean failed;

	private long totalSize;

	public MTDownloader(DownloadableVideo video, VideoResolu videoUrl) {
		super(video, videoUrl);
	}

	@Override
	public boolean download(String url) {
		String downloadsDir = FileHelper.getRealDownloadsDir();
		String downloadingDir = FileHelper.getRealDownloadingDir();
		if (StringUtil.isNull(url) || StringUtil.isNull(downloadsDir) || StringUtil.isNull(downloadingDir)) {
			return false;
		}
		File temp = new File(downloadingDir, video.wid + ".mt");
		File target = new File(downloadsDir, video.wid + FileHelper.VIDEO_SUFFIX);
		boolean result = false;
		failed = false;
		downloadedSize.set(0);
		try {
			HttpURLConnection conn = open(url, 0, -1);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				close(conn);
				return false;
			}
			totalSize = code == HttpURLConnection.HTTP_PARTIAL ? parseTotal(conn.getHeaderField("Content-Range")) : conn.getContentLengthLong();
			RandomAccessFile raf = new RandomAccessFile(temp, "rw");
			raf.setLength(Math.max(totalSize, 0));
			raf.close();
			if (code == HttpURLConnection.HTTP_PARTIAL && totalSize > VideoDownloader.VIDEO_FILE_100KB) {
				close(conn);
				result = downloadParts(url, temp);
			} else {
				result = new Part(url, temp, 0, totalSize - 1, conn).call();
			}
			result = result && !canceled && (totalSize < 0 || temp.length() == totalSize);
			if (result) {
				FileUtils.deleteQuietly(target);
				if (!temp.renameTo(target)) {
					FileUtils.moveFile(temp, target);
				}
				video.fileSize = target.length();
				notifyProgress(video.fileSize, video.fileSize, true);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			result = false;
		} finally {
			if (!result) {
				FileUtils.deleteQuietly(temp);
			}
		}
		return result;
	}

	/** 分段并行下载 */
	private boolean downloadParts(String url, File temp) throws InterruptedException {
		long partSize = totalSize / THREAD_COUNT;
		List<Part> parts = new ArrayList<Part>(THREAD_COUNT);
		for (int i = 0; i < THREAD_COUNT; i++) {
			long start = i * partSize;
			parts.add(new Part(url, temp, start, i == THREAD_COUNT - 1 ? totalSize - 1 : start + partSize - 1, null));
		}
		ExecutorService pool = Executors.newFixedThreadPool(THREAD_COUNT);
		try {
			boolean result = true;
			for (Future<Boolean> future : pool.invokeAll(parts)) {
				try {
					result &= future.get();
				} catch (Exception e) {
					LogUtil.e(e);
					result = false;
				}
			}
			return result;
		} catch (InterruptedException e) {
			cancel();
			throw e;
		} finally {
			pool.shutdownNow();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		for (HttpURLConnection conn : connections) {
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String url, long start, long end) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
		connections.add(conn);
		if (canceled) {
			conn.disconnect();
		}
		return conn;
	}

	private void close(HttpURLConnection conn) {
		connections.remove(conn);
		conn.disconnect();
	}

	/** "bytes 0-0/12345" 中的总长度，未知时为 -1 */
	private static long parseTotal(String contentRange) {
		try {
			return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** 下载 [start, end] 一段；end 为 -1 时读到流结束 */
	private class Part implements Callable<Boolean> {
		private final String url;
		private final File file;
		private final long start;
		private final long end;
		private HttpURLConnection conn;

		Part(String url, File file, long start, long end, HttpURLConnection conn) {
			this.url = url;
			this.file = file;
			this.start = start;
			this.end = end;
			this.conn = conn;
		}

		@Override
		public Boolean call() {
			long pos = start;
			RandomAccessFile raf = null;
			InputStream in = null;
			try {
				if (conn == null) {
					conn = open(url, start, end);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						failed = true;
						return false;
					}
				}
				in = conn.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				raf.seek(start);
				byte[] buffer = new byte[VideoDownloader.BUFFER_SIZE];
				int len;
				while (!canceled && !failed && (end < 0 || pos <= end) && (len = in.read(buffer)) != -1) {
					if (end >= 0) {
						len = (int) Math.min(len, end - pos + 1);
					}
					raf.write(buffer, 0, len);
					pos += len;
					notifyProgress(downloadedSize.addAndGet(len), totalSize, false);
				}
			} catch (Exception e) {
				if (!canceled) {
					LogUtil.e(e);
				}
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
				if (conn != null) {
					close(conn);
				}
			}
			boolean done = !canceled && (end < 0 ? pos > start : pos == end + 1);
			if (!done) {
				failed = true;
			}
			return done;
		}
	}
}
