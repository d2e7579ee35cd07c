/*
 * Sums and clears two caches for the settings screen: the image disk cache and the video proxy
 * cache.
 */
package com.belvilor.android.vertical_streetdance.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.player.httpproxy.VideoCacheHttpProxy;

import java.io.File;

/**
 * 设置页的缓存大小与清理：图片磁盘缓存和边播边存的视频缓存
 */
public class DataCleanManager {

	/** 缓存总大小，单位字节 */
	public static double getImgAndVideoCacheSize() {
		return FileHelper.getDirSize(new File(FileHelper.getImagesDir()))
				+ FileHelper.getDirSize(new File(FileHelper.getRealDownloadingDir()));
	}

	public static void cleanImgAndVideoCache() {
		// When the loader is initialised, its own clear calls are used, so its memory cache is
		// emptied as well. Otherwise the image directory is deleted directly.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
			ImageLoader.getInstance().clearDiskCache();
		} else {
			FileHelper.delete(FileHelper.getImagesDir());
		}
		VideoCacheHttpProxy.getInstance().clearAllDefaultCache();
	}

	/** 字节数显示，如 1536 为 "1.5KB" */
	public static String getFormatSize(double size) {
		// The fraction is dropped before formatting.
		return FileHelper.formatFileSize((long) size);
	}
}
