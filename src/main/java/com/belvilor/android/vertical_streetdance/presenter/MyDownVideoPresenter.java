/*
 * Loads downloaded videos for the download screen and can narrow them to one topic. getData reads
 * the store on a pool thread, keeps the result in mAllVideoCache and posts a copy to the listener
 * on the main thread. filterDataByCid then filters that cache in memory by mTopicId and falls back
 * to the full reload when nothing matches, so getVideoByCid(false) relies on a cache filled by an
 * earlier load.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的下载主界面加载数据
 *
 */
public class MyDownVideoPresenter extends BasePresenter {

	private List<KeepVideo> mAllVideoCache;
	private String mTopicId;

	public void setTopicCid(String cid) {
		this.mTopicId = cid;
	}

	@Override
	protected void getData() {
		getAllVideosCopy();
	}

	/**
	 * 获取不带栏目标示的缓存视频
	 */
	private void getAllVideosCopy() {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				mAllVideoCache = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
				// The listener gets its own list, separate from the cache that a later reload
				// replaces.
				final List<Video> videoList = new ArrayList<Video>(mAllVideoCache.size());
				videoList.addAll(mAllVideoCache);

				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onProvideVideos(videoList, true);
						}
					}
				});
			}
		});
	}

	/**
	 * 获取离线库某栏目视频
	 */
	public void filterDataByCid() {
		if (StringUtil.isNull(mTopicId)) {
			getAllVideosCopy();
		} else {
			// Filtering runs synchronously on the caller's thread against the cached list, unlike
			// the full reload.
			List<Video> videoList = getVideoByCid(false);
			if (CommonUtil.isEmpty(videoList)) {
				getAllVideosCopy();
			} else if (mListener != null) {
				mListener.onProvideVideos(videoList, true);
			}
		}
	}

	/**
	 * 数据库获取某栏目视频
	 * @param isNeedAll 是否需要刷新缓存视频（数据库数据list）
	 */
	public List<Video> getVideoByCid(boolean isNeedAll) {
		if (isNeedAll) {
			mAllVideoCache = DaoManager.getDao(KeepVideoDao.class).getDownloadedListByFavorTime();
		}
		List<Video> favVideoList = new ArrayList<Video>();
		for (Video video : mAllVideoCache) {
			// Matching is by substring, so topic "5" also matches a video cid of "15".
			if (!StringUtil.isNull(video.cid) && !StringUtil.isNull(mTopicId) && video.cid.contains(mTopicId)) {
				favVideoList.add(video);
			}
		}
		return favVideoList;
	}
}
