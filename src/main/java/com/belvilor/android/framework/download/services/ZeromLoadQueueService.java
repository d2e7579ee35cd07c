/*
 * Fills a daily queue of ZeromVideo items from the server and starts the first downloadable one.
 * On each start command, checkServiceState requires Wi-Fi, the zero-download preference and free
 * space. If the local store already holds downloadable videos for the current day, it hands the
 * first to DownloadHelper and stops without a request. Otherwise a Gson request fetches the
 * configured number of videos, saves them with their topics under the current day and starts the
 * first downloadable one. Every exit path calls stopService, which clears isServices so the next
 * start can run again.
 */
package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.VolleyError;
import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 0元下载服务
 * 
 */
public class ZeromLoadQueueService extends Service {
	/** 每日0元视频下载开关状态 */
	public static String ZERO_DOWNLOAD_STATUS = "zero_download_status";

	/** 每日0元视频下载数量 */
	public static final String FLAG_ZERO_VIDEO_COUNT = "flag_zero_video_count";

	public static final int DEFAULT_VIDEO_COUNT = 5;
	/**
	 * Set only in the constructor, so every query and save in one service instance uses the same
	 * day key.
	 */
	private String mCurrentDay;

	private volatile boolean isServices = false;

	public ZeromLoadQueueService() {
		super();
		mCurrentDay = DateUtil.getYearConcatDay();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 检查服务开启条件
	 */
	private synchronized boolean checkServiceState(Intent intent) {
		// The switch defaults to off, so nothing is fetched until the preference has been set
		// true.
		boolean zeroDownloadOn = PrefsUtil.getCommonBooleanPrefs(ZERO_DOWNLOAD_STATUS, false);
		// 需要wifi可用并且开启了0元下载
		if (!NetworkUtil.isWifiAvailable() || !zeroDownloadOn) {
			stopService();
			return false;
		}
		if (!VideoExpireder.getInstance().checkSpace()) {
			stopService();
			return false;
		}

		// Existing downloadable entries for today take priority: only the first is started, and
		// the network fetch is skipped.
		List<ZeromVideo> videos = DaoManager.getDao(ZeromVideoDao.class).getDownloadableList(mCurrentDay);
		if (!CommonUtil.isEmpty(videos)) {
			DownloadHelper.getInstance().download(videos.get(0));
			stopService();
			return false;
		}
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The flag is tested first, so checkServiceState and its possible early download are not
		// run while a fetch is already in flight.
		if (!isServices && checkServiceState(intent)) {
			isServices = true;
			startLoadDownloadQueue(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 开始加载下载队列数据
	 */
	private void startLoadDownloadQueue(Intent intent) {
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", DeviceUtil.getMacAddress()));
		params.add(new BasicNameValuePair("platform", Config.PLATFORM));
		params.add(new BasicNameValuePair("appName", Config.CLIENT_TAG));
		params.add(new BasicNameValuePair("appVersion", Application.getInstance().getVersionName()));
		params.add(new BasicNameValuePair("profile", PrefsUtil.getProfile()));
		params.add(new BasicNameValuePair("partner", Config.PARTNER_ID));
		// Requested batch size; falls back to 5 when the preference is unset.
		int count = PrefsUtil.getCommonIntPrefs(FLAG_ZERO_VIDEO_COUNT, DEFAULT_VIDEO_COUNT);
		params.add(new BasicNameValuePair("size", count + ""));
		UserInfo userInfo = null;
		// Sid users send no uid; if getting the user throws IllegalUserException, uid is omitted
		// and userInfo stays null when passed to getExcludePids.
		try {
			userInfo = Session.getInstance().getUserInfo();
			if (!userInfo.isSidUser()) {
				params.add(new BasicNameValuePair("uid", userInfo.uid));
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}
		params.add(new BasicNameValuePair("excludedQdids", PrefsUtil.getExcludePids(userInfo)));
		new GsonRequestWrapper<ZeromVideosContent>() {
			@Override
			protected String generalUrl() {
				String url = Config.getWaquUrl().concat("v4/user/0dataflowList.json");
				StringBuilder sb = new StringBuilder();
				sb.append(url).append("?");
				int size = params.size();
				for (int i = 0; i < size; i++) {
					NameValuePair param = params.get(i);
					// 跳过空的参数
					if (!StringUtil.isNull(param.getName()) && !StringUtil.isNull(param.getValue())) {
						if (i != 0) {
							sb.append("&");
						}
						// Values are URL-encoded, names are appended as they are.
						sb.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
					}
				}
				url = sb.toString();
				LogUtil.d("-------------request url " + url);
				return url;
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				stopService();
			}

			@Override
			protected void onSuccess(ZeromVideosContent zvc) {
				// Topics are saved only when data is non-empty; a null response or an empty list
				// just stops the service.
				if (zvc != null) {
					if (!CommonUtil.isEmpty(zvc.data)) {
						DaoManager.getDao(TopicDao.class).save(zvc.topics, true);
					}
					if (CommonUtil.isEmpty(zvc.data)) {
						stopService();
					} else {
						// After saving, the store is queried again instead of using the response
						// directly, so only entries the DAO returns as downloadable for today are
						// started.
						handleZeromVideos(zvc.data);
						List<ZeromVideo> videos = DaoManager.getDao(ZeromVideoDao.class).getDownloadableList(mCurrentDay);
						if (!CommonUtil.isEmpty(videos)) {
							DownloadHelper.getInstance().download(videos.get(0));
						}
						stopService();
					}
				} else {
					stopService();
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				stopService();
			}
		}.start(ZeromVideosContent.class);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 停止服务
	 */
	private void stopService() {
		stopSelf();
		isServices = false;
	}

	private void handleZeromVideos(ArrayList<ZeromVideo> newVideos) {
		// The DAO cleanup keyed on today runs first, then each new video's createDay is stamped
		// with the same key before saving, so getDownloadableList(mCurrentDay) can find them.
		DaoManager.getDao(ZeromVideoDao.class).deleteByOtherDayUnDownload(mCurrentDay);
		for (ZeromVideo zv : newVideos) {
			zv.createDay = mCurrentDay;
		}
		DaoManager.getDao(ZeromVideoDao.class).save(newVideos, true);
	}

	/**
	 * Response body: data holds the videos to queue and topics holds the related topics saved
	 * alongside them.
	 */
	class ZeromVideosContent extends DataContent {
		@Expose
		public ArrayList<ZeromVideo> data;
		@Expose
		public ArrayList<Topic> topics;
	}
}
