/*
 * Builds the watch-history list for the main history screen. When online and logged in, getData
 * first pulls the latest 50 entries from the server, replaces the local history table and
 * broadcasts a change. After that reply, or directly when offline or logged out, loadData reads
 * the list from the local store on a pool thread and posts it to the main thread. mRefer chooses a
 * flat list or one grouped into time sections with header cards, and filterDataByCid narrows the
 * list to one topic.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;

import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.components.ArraySetList;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.HistoryContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.sync.wrapper.HistoryVideoRequestWrapper;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;
import com.belvilor.android.vertical_streetdance.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的历史主界面加载数据
 */
public class MyHisVideosPresenter extends BasePresenter {

	private List<CardContent.Card> mAllVideoCache = new ArrayList<>();
	private String mTopicId;

	public void setTopicCid(String cid) {
		this.mTopicId = cid;
	}

	@Override
	protected void getData() {
		if (NetworkUtil.isConnected(WaquApplication.getInstance()) && Session.getInstance().isLogined()) {
			new LoadDataTask().start(HistoryContent.class);
		} else {
			loadData();
		}
	}

	/**
	 * 获取推送的全部历史视频
	 *
	 * @param listener
	 */
	public void getAllData(PresenterListener<Object> listener, String refer) {
		this.mListener = listener;
		this.mRefer = refer;
		if (NetworkUtil.isConnected(WaquApplication.getInstance()) && Session.getInstance().isLogined()) {
			new LoadDataTask().start(HistoryContent.class);
		} else {
			loadData();
		}
	}

	private final class LoadDataTask extends HistoryVideoRequestWrapper {

		public LoadDataTask() {
			super(1);
		}

		@Override
		protected String generalUrl() {
			// Always asks for the first 50 entries; mLoadType has no effect on this request.
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 50);
			pb.append("start", 0);

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAY_HISTORY);
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void success(HistoryContent response) {
			if (response != null) {
				Keeper.saveTopic(response.topics, true);
			}
			// Only a non-empty reply replaces the table; an empty or null reply leaves stored
			// history untouched and just reloads it.
			if (response != null && !CommonUtil.isEmpty(response.cards)) {
				// 清空表，插入新数据
				DaoManager.getDao(HisVideoDao.class).deleteAll();
				// 保存新数据
				ArraySetList<HisVideo> arraySetList = new ArraySetList<HisVideo>();
				arraySetList.addAll(transToHis(getVideos(response.cards)));
				// 播放进度超过时长时重置播放进度
				for (HisVideo hisVideo : arraySetList) {
					// duration is scaled by 1000 to compare with msec: duration 120 gives 120000,
					// so a msec of 130000 is reset to -1.
					if (hisVideo.msec > hisVideo.duration * 1000L) {
						hisVideo.msec = -1;
					}
				}
				DaoManager.getDao(HisVideoDao.class).save(arraySetList);
				//通知首页
				MyHisVideosPresenter.this.sendChangeHisVideoBroadcast();
				// The screen is filled only from the store, so server data appears after it has
				// been saved.
				loadData();
			} else {
				loadData();
			}
		}

		/**
		 * 拿最新的历史，没拿到显示数据库的历史
		 */
		@Override
		protected void onError(int errorCode) {
			if (mListener != null) {
				loadData();
			}
		}

	}

	/**
	 * 发送刷新历史
	 */
	private void sendChangeHisVideoBroadcast() {
		Intent intent = new Intent();
		intent.setAction("action_change_history_video");
		// Sent through LocalBroadcastManager, so only receivers inside this app process get it.
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 获取历史推送数据(不需要cid)
	 *
	 * @param listener
	 * @param refer
	 */
	public void loadData(PresenterListener listener, String refer) {
		this.mListener = listener;
		this.mRefer = refer;
		loadData();
	}


	/**
	 * 获取主界面推送历史数据
	 */
	public void loadData() {
		// The store read runs off the main thread, and delivery goes through the main looper, so
		// listener callbacks run on the main thread.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				final List<CardContent.Card> videoList = getAllVideosCopy();
				// The first-enter flag is cleared only when the download service is stopped, the
				// device is online, no user is logged in and the history is non-empty.
				if (!WaquApplication.isRuningService(WaquApplication.getInstance(), KeepDownloadService.class.getName()) && NetworkUtil.isConnected(WaquApplication.getInstance())
						&& !Session.getInstance().isLogined() && !CommonUtil.isEmpty(videoList) && PrefsUtil.getCommonBooleanPrefs("flag_first_enter_his_video", true)) {
					PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_his_video", false);
				}

				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {

						if (mListener != null) {
							if (CommonUtil.isEmpty(videoList)) {
								mListener.onEmpty();
							} else {
								mListener.onProvideVideos(videoList, true);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 获取不带栏目标示的缓存视频
	 */
	private synchronized List<CardContent.Card> getAllVideosCopy() {
		mAllVideoCache = new ArrayList<>();

		// Only refer "phis_video" yields the time-grouped list with header cards; any other refer,
		// including null, yields flat cards in the store's order.
		if (StringUtil.isNotNull(mRefer) && mRefer.equals("phis_video")) {
			getVideosByTime();
		} else {
			mAllVideoCache = getCards(DaoManager.getDao(HisVideoDao.class).getVideos());
		}
		return new ArrayList<>(mAllVideoCache);
	}

	/**
	 * 按照时间从数据库获取推送数据
	 */
	private void getVideosByTime() {

		// Clears in place; callers are given copies, never the cache itself.
		if (mAllVideoCache != null) {
			mAllVideoCache.clear();
		}

		// Three store queries split history into sections: midnight today up to now, the start of
		// the week up to midnight, and a last one ending at the start of the week. Each non-empty
		// section gets a "show_title" header card ahead of its videos.
		List<com.belvilor.android.framework.store.model.HisVideo> hisVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(System.currentTimeMillis(), DateHelper.getTodayZero());
		if (!CommonUtil.isEmpty(hisVideos)) {

			CardContent.Card showTitleCard = new CardContent.Card();
			showTitleCard.ct = "show_title";
			showTitleCard.title = "今天";
			mAllVideoCache.add(showTitleCard);
			mAllVideoCache.addAll(getCards(hisVideos));
		}

		long curWeekTime = DateHelper.getTimesWeekMorning();
		List<HisVideo> weekVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(DateHelper.getTodayZero(), curWeekTime);
		if (!CommonUtil.isEmpty(weekVideos)) {

			CardContent.Card showTitleCard = new CardContent.Card();
			showTitleCard.ct = "show_title";
			showTitleCard.title = "本周";
			mAllVideoCache.add(showTitleCard);
			mAllVideoCache.addAll(getCards(weekVideos));
		}

		List<HisVideo> beforeVideos = DaoManager.getDao(HisVideoDao.class).getHisVideoBetweenSpecTime(curWeekTime, -1L);
		if (!CommonUtil.isEmpty(beforeVideos)) {

			CardContent.Card showTitleCard = new CardContent.Card();
			showTitleCard.ct = "show_title";
			showTitleCard.title = "更早";
			mAllVideoCache.add(showTitleCard);
			mAllVideoCache.addAll(getCards(beforeVideos));
		}

	}

	/**
	 * 获取离线库某栏目视频
	 */
	public void filterDataByCid() {
		// With no topic, the full list is read and delivered synchronously on the caller's thread
		// rather than through the pool.
		if (StringUtil.isNull(mTopicId)) {
			if (mListener != null) {
				mListener.onProvideVideos(getAllVideosCopy(), true);
			}
		} else {
			List<CardContent.Card> videoList = getVideoByCid();
			if (CommonUtil.isEmpty(videoList)) { //按照栏目取得数据为空
				// When nothing matches, getData reloads the unfiltered history, refreshing from
				// the server first when online and logged in.
				getData();
			} else if (mListener != null) {
				mListener.onProvideVideos(videoList, true);
			}
		}
	}

	/**
	 * 获取数据库中的全部历史视频
	 *
	 * @param listener
	 */
	public void getHisVideos(PresenterListener<Object> listener) {

		List allVideos = DaoManager.getDao(HisVideoDao.class).getVideos();

		if (listener != null) {
			if (CommonUtil.isEmpty(allVideos)) {
				listener.onEmpty();
			} else {
				listener.onProvideVideos(allVideos, true);
			}
		}
	}

	/**
	 * 数据库获取某栏目视频
	 */
	public synchronized List<CardContent.Card> getVideoByCid() {
		List<CardContent.Card> hisVideoList = new ArrayList<>();
		// Always rebuilds the time-grouped cache, whatever mRefer is, so the result keeps its
		// section headers.
		getVideosByTime();
		// A time header is kept only ahead of the first matching video of its bucket.
		CardContent.Card titleCard = null;
		// A video is kept when its cid contains mTopicId, and the pending header goes in once
		// ahead of it: cache [today, A cid 5, B cid 7, week, C cid 5] with topic 5 gives [today,
		// A, week, C].
		for (CardContent.Card card : mAllVideoCache) {
			if (card.video != null && StringUtil.isNotNull(card.video.cid) && StringUtil.isNotNull(mTopicId) && card.video.cid.contains(mTopicId)) {
				if (titleCard != null) {
					hisVideoList.add(titleCard);
					titleCard = null;
				}
				hisVideoList.add(card);
			}

			if ("show_title".equals(card.ct)) { // 设置时间头部
				titleCard = card;
			}
		}

		boolean isHisVideoTag = false; // 同分类下是否存在视频数据

		// The list is cleared unless it holds at least one video card with a cid.
		if (!CommonUtil.isEmpty(hisVideoList)) {
			for (CardContent.Card card : hisVideoList) {
				if (card.video != null && StringUtil.isNotNull(card.video.cid)) {
					isHisVideoTag = true;
				}
			}
		}

		if (!isHisVideoTag) { // 同分类下不存在数据，直接清空集合
			hisVideoList.clear();
		}

		// When the second card is a header, the first card is dropped; the check runs twice, so at
		// most two leading cards are removed this way.
		if (!CommonUtil.isEmpty(hisVideoList) && hisVideoList.size() >= 2 && hisVideoList.get(1) != null
				&& hisVideoList.get(1).ct.equals("show_title")) {
			hisVideoList.remove(0);
		}

		if (!CommonUtil.isEmpty(hisVideoList) && hisVideoList.size() >= 2 && hisVideoList.get(1) != null
				&& hisVideoList.get(1).ct.equals("show_title")) {
			hisVideoList.remove(0);
		}

		return hisVideoList;
	}
}
