/*
 * Restores downloaded-video records on a background thread: it reads the saved download list from
 * JSON, stores any entries through KeepVideoDao, then deletes video files held in other offline
 * directories.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DownloadVideoReSave;
import com.belvilor.android.framework.utils.FileHelper;

import java.util.List;

/**
 * 从下载记录中恢复已下载的视频并保存到数据库
 */
public class FindKeptVideoTask {

	public FindKeptVideoTask() {
	}

	public void start(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<KeepVideo> keepVideoList = DownloadVideoReSave.getDownloadVideoFromJson();
				// An empty or missing list skips the save, but the file cleanup below still runs
				// afterwards.
				if (!CommonUtil.isEmpty(keepVideoList)) {
					DaoManager.getDao(KeepVideoDao.class).save(keepVideoList, false);
				}
				
				// 删除其它下载目录下的视频文件
				FileHelper.deleteOtherOfflineVideos();
			}
		}).start();
	}
}
