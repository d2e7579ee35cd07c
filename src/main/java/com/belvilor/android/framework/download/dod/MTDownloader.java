package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.MTDownloadSplitterDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.MTDownloadSplitter;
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
 * 多线程下载器：服务器支持 Range 且文件大于 100KB 时分成 THREAD_COUNT 段并行下载，各段进度存在
 * MTDownloadSplitter 表中，暂停后可续传；否则单连接下载。
 * 数据先写入 real_downloading/wid.mt，完成后移到 real_downloads/wid.0
 */
public class MTDownloader extends AbstractDownloader {

	private static final int THREAD_COUNT = 3;

	private static final int TIMEOUT = 15 * 1000;

	private final AtomicLong downloadedSize = new AtomicLong();

	private final Set<HttpURLConnection> connections = Collections.newSetFromMap(new ConcurrentHashMap<HttpURLConnection, Boolean>());

	private volatile boolean failed;

	private long totalSize;

	private List<MTDownloadSplitter> splitters = new ArrayList<MTDownloadSplitter>();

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
		boolean resumable = false;
		failed = false;
		try {
			HttpURLConnection conn = open(url, 0, -1);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				close(conn);
				return false;
			}
			totalSize = code == HttpURLConnection.HTTP_PARTIAL ? parseTotal(conn.getHeaderField("Content-Range")) : conn.getContentLengthLong();
			if (code == HttpURLConnection.HTTP_PARTIAL && totalSize > VideoDownloader.VIDEO_FILE_100KB) {
				close(conn);
				resumable = true;
				prepareSplitters(temp);
				result = downloadParts(url, temp);
			} else {
				deleteSplitters();
				splitters.add(newSplitter(0, 0, totalSize - 1));
				downloadedSize.set(0);
				prepareFile(temp);
				result = new Part(url, temp, splitters.get(0), conn).call();
			}
			result = result && !canceled && (totalSize < 0 || temp.length() == totalSize);
			if (result) {
				FileUtils.deleteQuietly(target);
				if (!temp.renameTo(target)) {
					FileUtils.moveFile(temp, target);
				}
				deleteSplitters();
				video.fileSize = target.length();
				notifyProgress(video.fileSize, video.fileSize, true);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			result = false;
		} finally {
			if (!result && !resumable) {
				FileUtils.deleteQuietly(temp);
			}
		}
		return result;
	}

	/** 读取上次的分段进度；没有或与当前文件对不上时重新分段 */
	private void prepareSplitters(File temp) throws Exception {
		splitters = loadSplitters();
		if (splitters.size() != THREAD_COUNT || temp.length() != totalSize || splitters.get(THREAD_COUNT - 1).endPos != totalSize - 1) {
			deleteSplitters();
			long partSize = totalSize / THREAD_COUNT;
			for (int i = 0; i < THREAD_COUNT; i++) {
				splitters.add(newSplitter(i, i * partSize, i == THREAD_COUNT - 1 ? totalSize - 1 : (i + 1) * partSize - 1));
			}
			prepareFile(temp);
			saveSplitters();
		}
		long done = 0;
		for (MTDownloadSplitter splitter : splitters) {
			done += splitter.completeSize;
		}
		downloadedSize.set(done);
	}

	private void prepareFile(File temp) throws Exception {
		FileUtils.deleteQuietly(temp);
		RandomAccessFile raf = new RandomAccessFile(temp, "rw");
		raf.setLength(Math.max(totalSize, 0));
		raf.close();
	}

	private MTDownloadSplitter newSplitter(int index, long startPos, long endPos) {
		MTDownloadSplitter splitter = new MTDownloadSplitter();
		splitter.id = video.wid + "_" + index;
		splitter.wid = video.wid;
		splitter.startPos = startPos;
		splitter.endPos = endPos;
		return splitter;
	}

	/** 分段并行下载，结束时保存各段进度 */
	private boolean downloadParts(String url, File temp) throws InterruptedException {
		List<Part> parts = new ArrayList<Part>(THREAD_COUNT);
		for (MTDownloadSplitter splitter : splitters) {
			parts.add(new Part(url, temp, splitter, null));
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
			saveSplitters();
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

	private List<MTDownloadSplitter> loadSplitters() {
		try {
			return DaoManager.getDao(MTDownloadSplitterDao.class).queryBuilder()
					.where(MTDownloadSplitterDao.Properties.wid.eq(video.wid))
					.orderAsc(MTDownloadSplitterDao.Properties.startPos).list();
		} catch (Exception e) {
			LogUtil.e(e);
			return new ArrayList<MTDownloadSplitter>();
		}
	}

	private void saveSplitters() {
		try {
			DaoManager.getDao(MTDownloadSplitterDao.class).insertOrReplaceInTx(splitters);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void deleteSplitters() {
		try {
			DaoManager.getDao(MTDownloadSplitterDao.class).deleteInTx(loadSplitters());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		splitters = new ArrayList<MTDownloadSplitter>();
	}

	/** 下载一段，从 startPos + completeSize 续传到 endPos；endPos 小于 0 时读到流结束 */
	private class Part implements Callable<Boolean> {
		private final String url;
		private final File file;
		private final MTDownloadSplitter splitter;
		private HttpURLConnection conn;

		Part(String url, File file, MTDownloadSplitter splitter, HttpURLConnection conn) {
			this.url = url;
			this.file = file;
			this.splitter = splitter;
			this.conn = conn;
		}

		private boolean isDone() {
			return splitter.endPos < 0 ? splitter.completeSize > 0 : splitter.startPos + splitter.completeSize == splitter.endPos + 1;
		}

		@Override
		public Boolean call() {
			long end = splitter.endPos;
			long pos = splitter.startPos + splitter.completeSize;
			RandomAccessFile raf = null;
			InputStream in = null;
			try {
				if (conn == null) {
					if (isDone()) {
						return true;
					}
					conn = open(url, pos, end);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						failed = true;
						return false;
					}
				}
				in = conn.getInputStream();
				raf = new RandomAccessFile(file, "rw");
				raf.seek(pos);
				byte[] buffer = new byte[VideoDownloader.BUFFER_SIZE];
				int len;
				while (!canceled && !failed && (end < 0 || pos <= end) && (len = in.read(buffer)) != -1) {
					if (end >= 0) {
						len = (int) Math.min(len, end - pos + 1);
					}
					raf.write(buffer, 0, len);
					pos += len;
					splitter.completeSize += len;
					if (notifyProgress(downloadedSize.addAndGet(len), totalSize, false) && splitters.size() > 1) {
						saveSplitters();
					}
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
			boolean done = !canceled && isDone();
			if (!done) {
				failed = true;
			}
			return done;
		}
	}
}
