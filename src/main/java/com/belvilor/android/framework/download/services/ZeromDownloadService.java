/*
 * Downloads one ZeromVideo taken from the start intent, and only while Wi-Fi is available;
 * otherwise the service stops itself. redownload shares the same path and passes any
 * DownloadableVideo straight to VideoDownloader, and a null video also stops the service.
 */
package com.belvilor.android.framework.download.services;

import android.content.Intent;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 0元队列下载服务
 * 
 */
public class ZeromDownloadService extends AbstractDownloadService {

	@Override
	protected void startDownload(Intent intent) {
		LogUtil.d("----------------ZeromDownloadService.startDownload");
		if (!NetworkUtil.isWifiAvailable()) {
			stopService();
			return;
		}
		ZeromVideo zeromVideo = (ZeromVideo) intent.getSerializableExtra(AbstractDownloadService.FLAG_DOWNLOAD_EXTRA);
		doDownload(zeromVideo);
	}

	@Override
	protected void redownload(DownloadableVideo video) {
		doDownload(video);
	}

	private void doDownload(DownloadableVideo video) {
		if (video == null) {
			stopService();
			return;
		}
		VideoDownloader.getInstance().downloadVideo(video);
	}
}
