/*
 * Static startup and housekeeping routines for the app. sysInit sets the screen metrics, starts
 * the event-table cleanup, schedules the flush alarm and launches the config, user, guest, ad and
 * sensitive-word loads. initData seeds first-launch prefs and otherwise starts the merge task.
 * Several methods do their work on a new thread or on ThreadPool, so they return before that work
 * ends. Progress is kept in common prefs, such as flag_pre_download_url for the last known
 * downloads directory.
 */
package com.belvilor.android.vertical_streetdance.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.LBanEventDao;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LcwEventDao;
import com.belvilor.android.framework.store.dao.LddEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.components.AppEmbedSync;
import com.belvilor.android.vertical_streetdance.components.EventFlushService;
import com.belvilor.android.vertical_streetdance.content.PgcUserContent;
import com.belvilor.android.vertical_streetdance.content.ServiceConfigContent;
import com.belvilor.android.vertical_streetdance.im.manager.SensitiveWordManager;
import com.belvilor.android.vertical_streetdance.task.BootStrapTask;
import com.belvilor.android.vertical_streetdance.task.FindKeptVideoTask;
import com.belvilor.android.vertical_streetdance.task.MergeVideoTask;
import com.belvilor.android.vertical_streetdance.task.ServiceConfigTask;
import com.belvilor.android.vertical_streetdance.task.SyncGuestInfoTask;
import com.belvilor.android.vertical_streetdance.task.SyncUserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.ThreadPool;

import java.io.File;
import java.util.List;

public class Settings {

	/**
	 * 初始化系统
	 */
	public static void sysInit(Context context) {
		ScreenUtil.setDisplay(context);
		
		// The cleanup runs on its own thread, so the tasks started below may run before it
		// finishes.
		clearBeforeScand();
		registFlushEvents(context);
		// The user info sync runs only when logged in, while the service config and guest sync
		// start on every call.
		if (Session.getInstance().isLogined()) {
			new SyncUserInfoTask().start(PgcUserContent.class);
		}

		new ServiceConfigTask().start(ServiceConfigContent.class);
		// 获取游客信息
		new SyncGuestInfoTask().start();
		setAdConfig(false);
		// 获取敏感词.
		SensitiveWordManager.getInstance().initSensitiveWords();
	}
	
	public static void initData(){
		// 初始化数据
		if(!PrefsUtil.getCommonBooleanPrefs("app_inited", false)){
			PrefsUtil.saveCommonBooleanPrefs("app_inited", true);
			PrefsUtil.saveCommonIntPrefs("flag_zero_video_count",5);
		}else{
			MergeVideoTask.getInstance().start();
		}
		// 检查任务
		new FindKeptVideoTask().start();
	}
	
	/** 设置广告相关配置信息 */
	public static void setAdConfig(boolean mustChangeConfig) {
		// When AD_OPENED is false nothing runs, including the one-time clear.
		if (Config.AD_OPENED) {
			// flag_clear_ad_data makes the saved ad_controller_response get emptied only once,
			// before the ad data is loaded for the first time.
			if(!PrefsUtil.getCommonBooleanPrefs("flag_clear_ad_data", false)) {
				PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
				PrefsUtil.saveCommonBooleanPrefs("flag_clear_ad_data", true);
			}
			AppAdUtil.getInstance().loadFlowAdData();
			AppAdUtil.getInstance().initConfig(mustChangeConfig);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableStrictMode() {
		// Below Gingerbread no policy is set. On Honeycomb and above, the flash-screen penalty is
		// added and MainTabActivity and PlayActivity are limited to one live instance each, so a
		// second instance is logged.
		if (CommonUtil.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBd = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBd = new StrictMode.VmPolicy.Builder().detectAll().penaltyLog();

			if (CommonUtil.hasHoneycomb()) {
				threadPolicyBd.penaltyFlashScreen();
				vmPolicyBd.setClassInstanceLimit(MainTabActivity.class, 1);
				vmPolicyBd.setClassInstanceLimit(PlayActivity.class, 1);
			}
			StrictMode.setThreadPolicy(threadPolicyBd.build());
			StrictMode.setVmPolicy(vmPolicyBd.build());
		}
	}

	/**
	 * 注册各种定时事件.
	 */
	public static void registFlushEvents(Context context) {
		// The first trigger is 300000 ms, that is 5 minutes, from now, and it repeats every 5
		// minutes.
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, System.currentTimeMillis() + 300000L, 300000L);
	}

	public static void clearBeforeScand() {
		// Calls cleanBySend on seven event DAOs one after another, off the calling thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DaoManager.getDao(LdwEventDao.class).cleanBySend();
				DaoManager.getDao(LpwEventDao.class).cleanBySend();
				DaoManager.getDao(LcwEventDao.class).cleanBySend();
				DaoManager.getDao(LPlwEventDao.class).cleanBySend();
				DaoManager.getDao(LadEventDao.class).cleanBySend();
				DaoManager.getDao(LBanEventDao.class).cleanBySend();
				DaoManager.getDao(LddEventDao.class).cleanBySend();
			}
		}).start();
	}



	public static void sysSyncData(Handler handler) {
		// 更新带包的媒体信息
		AppEmbedSync.sync();
		// 启动时同步数据服务
		new BootStrapTask().sync(handler);
	}

	public static void initUserData() {
		// 初始化文件系统
		FileHelper.init();

		// 初始化图片读取器
		ImageLoaderUtil.initLoader(R.drawable.bg_video_loading);
	}

	public static void deleteInstalledApk(){
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// If the app directory yields a null or empty listing, the task returns without
				// deleting anything.
				File appFile = new File(FileHelper.getAppDir());

				String[] fileNames = appFile.list();
				if (CommonUtil.isEmpty(fileNames)) {
					return;
				}
				for (String fileName : fileNames) {
					// The package name is the text before the first "_#_". For example,
					// "com.example.app_#_2.apk" gives "com.example.app", and a name without the
					// separator is used whole. The file is deleted only when that package is
					// installed.
					String packName = fileName.split("_#_")[0];
					if (StringUtil.isNotNull(packName) && SystemUtil.checkApkExist(WaquApplication.getInstance(), packName)) {
						File tempFile = new File(FileHelper.getAppDir() + fileName);
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
				}
			}
		});
	}

	/**
	 * 收集之前下载的视频信息,如果都无法播放,则进行推送.
	 */
	public static void analyticsDownloadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 删除记录清空
				PrefsUtil.saveCommonBooleanPrefs("flag_active_delete_video", false);
				// When no directory has been saved yet, the current downloads directory is stored,
				// so the comparisons below have a value to use.
				if (StringUtil.isNull(PrefsUtil.getCommonStringPrefs("flag_pre_download_url", ""))) {
					PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
				}
				List<KeepVideo> videoList = DaoManager.getDao(KeepVideoDao.class).getDownloadedStatusList();
				// With no downloaded records, the method only records the current directory and
				// returns.
				if (CommonUtil.isEmpty(videoList)) {//从未下载过视频
					if (!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
						//判断是否切换了内置与外置存储器目录
						PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
					}
					return;
				}
				// count is the number of records for which FileHelper.downloadVideo returns false.
				int count = 0;
				for (KeepVideo v : videoList) {
					if (!FileHelper.downloadVideo(v.wid)) {
						count++;
					}
				}

				// Only a total failure is reported: 3 failures out of 3 logs the event with the
				// previous and current directories and posts LOST_VIDEO_TIP if a main handler
				// exists, while 2 out of 3 reports nothing.
				if (count == videoList.size()) {
					Analytics.getInstance().event("dvlc", "c:" + count, "total:" + videoList.size(),
							"pre:" + PrefsUtil.getCommonStringPrefs("flag_pre_download_url", ""), "cur:"
									+ FileHelper.getRealDownloadsDir());
					if (WaquApplication.getInstance().getMainMessageHandler() !=null) {
						WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.LOST_VIDEO_TIP);
					}
				}
				// The stored directory is updated last, so the next run compares against the
				// directory seen on this run.
				if (!PrefsUtil.getCommonStringPrefs("flag_pre_download_url", "").equals(FileHelper.getRealDownloadsDir())) {
					PrefsUtil.saveCommonStringPrefs("flag_pre_download_url", FileHelper.getRealDownloadsDir());
				}
			}
		}).start();
	}
}
