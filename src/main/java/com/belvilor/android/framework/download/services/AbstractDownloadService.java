/*
 * Base for download services that run once per start intent carrying FLAG_DOWNLOAD_EXTRA and stop
 * themselves on a local broadcast. onStartCommand checks the intent, then hands it to the
 * subclass's startDownload only while the isServices flag is clear; stopService clears the flag so
 * a later start command can begin a new run. A receiver registered in onCreate and removed in
 * onDestroy listens for "action_change_local_add" and, depending on DownloadHelper's state, either
 * only stops the service or stops it and restarts the helper.
 */
package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.Serializable;

public abstract class AbstractDownloadService extends Service {
	/** 下载数据标志 */
	public static final String FLAG_DOWNLOAD_EXTRA = "extra_download";

	private DownloadedReceiver mDownloadedReceiver;

	/**
	 * Guards against a second run while one is active: repeated start commands are ignored until
	 * stopService clears it.
	 */
	private volatile boolean isServices = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registReceivers();
		LogUtil.d("--------AbstractDownloadService.onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without the extra stops the service, even if a run is already in progress.
		if (!checkExtra(intent)) {
			stopService();
		} else {
			if (!isServices) {
				isServices = true;
				startDownload(intent);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected abstract void startDownload(Intent intent);

	protected abstract void redownload(DownloadableVideo video);

	/**
	 * 停止服务
	 */
	protected void stopService() {
		stopSelf();
		isServices = false;
	}

	protected boolean checkExtra(Intent intent) {
		if (intent != null && intent.hasExtra(FLAG_DOWNLOAD_EXTRA)) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		LogUtil.d("----------AbstractDownloadService.onDestroy");
		unRegistReceivers();
		super.onDestroy();
	}

	private void registReceivers() {
		mDownloadedReceiver = new DownloadedReceiver();
		IntentFilter filter = new IntentFilter("action_change_local_add");
		// From API 33 on, the receiver is registered as not exported, so other apps cannot deliver
		// to it; older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mDownloadedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDownloadedReceiver, filter);
		}
	}

	private void unRegistReceivers() {
		if (mDownloadedReceiver != null)
			unregisterReceiver(mDownloadedReceiver);
	}

	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("-------onReceive------ " + intent.getStringExtra("package"));
			if ("action_change_local_add".equals(intent.getAction())) {
				// 只处理本应用发出的广播
				String packageName = intent.getStringExtra("package");
				// Broadcasts whose "package" extra differs from this app's package are dropped.
				if (!context.getPackageName().equals(packageName))
					return;
			}
			Serializable obj = intent.getSerializableExtra("waqu_extra_video");
			if (obj != null && obj instanceof Video) {
				Video video = (Video) obj;
				// For a ZeromVideo, once DownloadHelper reports the Zerom downloads have ended,
				// the service only stops; in every other case notify also restarts the helper.
				if (video instanceof ZeromVideo && DownloadHelper.getInstance().downloadEndZerom()) {
					stopService();
				} else {
					notify(video);
				}
			}
		}

		private void notify(Video video) {
			stopService();
			DownloadHelper.getInstance().start();
		}
	}
}
