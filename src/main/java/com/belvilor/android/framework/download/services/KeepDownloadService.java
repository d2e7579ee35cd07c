package com.belvilor.android.framework.download.services;

import android.content.Intent;

import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

/**
 * 离线（收藏缓存）视频下载服务：wifi 下或用户允许移动网络下载时下载
 */
public class KeepDownloadService extends AbstractDownloadService {

	@Override
	protected void startDownload(Intent intent) {
		LogUtil.d("----------------KeepDownloadService.startDownload");
		if (!NetworkUtil.isWifiAvailable() && !NetworkUtil.isAllowedMobileDownLoad()) {
			stopService();
			return;
		}
		doDownload((DownloadableVideo) intent.getSerializableExtra(AbstractDownloadService.FLAG_DOWNLOAD_EXTRA));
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
