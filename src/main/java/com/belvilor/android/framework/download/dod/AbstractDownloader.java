package com.belvilor.android.framework.download.dod;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.DownloadableVideo;

/**
 * 视频下载器基类：把地址下载成 FileHelper 下载目录中的视频文件，并向 VideoDownloader 报告进度
 */
public abstract class AbstractDownloader {

	/** 进度通知的最小间隔 */
	private static final long PROGRESS_INTERVAL = 500;

	protected final DownloadableVideo video;

	protected final VideoResolu videoUrl;

	protected volatile boolean canceled;

	private long lastProgressTime;

	public AbstractDownloader(DownloadableVideo video, VideoResolu videoUrl) {
		this.video = video;
		this.videoUrl = videoUrl;
	}

	/**
	 * 同步下载，成功时视频文件已就位且 video.fileSize 为文件大小
	 * @return 是否下载成功；取消时返回 false
	 */
	public abstract boolean download(String url);

	public void cancel() {
		canceled = true;
	}

	/**
	 * 报告下载进度（code 1），每 PROGRESS_INTERVAL 毫秒最多一次，force 时总是报告
	 * @return 本次是否报告了
	 */
	protected synchronized boolean notifyProgress(long currentSize, long totalSize, boolean force) {
		long now = System.currentTimeMillis();
		if (force || now - lastProgressTime >= PROGRESS_INTERVAL) {
			lastProgressTime = now;
			VideoDownloader.getInstance().notifyObservers(video, 1, currentSize, totalSize);
			return true;
		}
		return false;
	}
}
