/*
 * Checks free storage against a fixed threshold and deletes ZeromVideo files, announcing each
 * deletion with the reduce broadcast that pairs with VideoDownloader's add broadcast.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

/**
 * 视频过期判断器。 
 */
public class VideoExpireder {
	private static VideoExpireder instance;

	/**
	 * 30 × 1024 × 1024 = 31,457,280 bytes.
	 */
	private static final int DEFAUT_SIZE = 30 * 1024 * 1024;//剩余的sd卡内存达到多少时启用

	public static synchronized VideoExpireder getInstance() {
		if (instance == null) {
			instance = new VideoExpireder();
		}

		return instance;
	}

	/**
	 * 检查空间是否足够
	 */
	public boolean checkSpace() {
		// Strictly greater, so exactly 31,457,280 free bytes counts as not enough.
		return FileHelper.getAvailableDiskCount() > DEFAUT_SIZE;
	}

	private VideoExpireder() {
	}

	public static final String ZEROM_DISK_COUNT = "zerom_disk_count";

	/**
	 * 删除视频文件并发送通知，返回视频文件大小
	 */
	public long delete(ZeromVideo zv) {
		LogUtil.d("-----------deleted: " + zv.wid);
		FileHelper.deleteOfflineVideo(zv.wid);
		Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		intent.putExtra(VideoDownloader.EXTRA_VIDEO, zv);
		Application.getInstance().sendBroadcast(intent);
		// Returns the size stored on the model, not one measured from the deleted file; the
		// broadcast goes only through sendBroadcast, not as a local broadcast.
		return zv.fileSize;
	}
}
