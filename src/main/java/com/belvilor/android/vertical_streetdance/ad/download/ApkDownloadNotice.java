/*
 * Wraps an ApkDownload for an advertised app. It posts a notification, shows the percentage on it
 * as updates arrive, launches the package installer when the file is finished, and forwards every
 * event to an optional outer listener. setAdvert() must run before downloadApkAndNotice(), because
 * the advert supplies the notification id, URL and file name; without it the download call does
 * nothing. A static map shared by all instances records which notification ids are downloading, so
 * a second request for the same package is ignored until finish or error removes its entry.
 */
package com.belvilor.android.vertical_streetdance.ad.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.SystemUtil;
import com.belvilor.android.vertical_streetdance.ad.listener.MDownloadListener;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

public class ApkDownloadNotice implements MDownloadListener{

	private Context mContext;
	private MDownloadListener mDownloadListener;
	private WaquAdvertisement mAdvert;
	
	private NotificationManager mNoticeManager;
	private Notification mNotification;
	
	private int mNoticeId;
	
	//保存通知id对应的包名
	private static SparseArray<String> mDownloadingMap = new SparseArray<String>();
	
	public ApkDownloadNotice(Context context) {
		this.mContext = context;
	}
	
	public void setAdvert(WaquAdvertisement advert) {
		
		// Only the first advert is kept and later calls are ignored, so the notification id never
		// changes.
		if(mAdvert == null) {
			//用包名的哈希值做为Notify的 ID
			this.mAdvert = advert;
			// The id derives from the package name, so two instances for the same package share
			// one id and one map slot.
			mNoticeId = Math.abs(mAdvert.packageName.hashCode());
		}
		
	}
	
	public void setDownloadListener(MDownloadListener downloadListener) {
		this.mDownloadListener = downloadListener;
	}
	
	public void downloadApkAndNotice () {
		//未在下载中才开始下载，否则忽略
		if(StringUtil.isNull(mDownloadingMap.get(mNoticeId)) && mAdvert != null) {
			ApkDownload apkDownload = new ApkDownload();
			mNoticeManager = (NotificationManager) Application.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotification = getNotification();
			// Posted before the download starts, so mNotification and mNoticeManager are set
			// before any listener callback uses them.
			mNoticeManager.notify(mNoticeId, mNotification);
			
			String apkName = SystemUtil.generateApkName(mAdvert.packageName, mAdvert.versionCode);
			apkDownload.download(mAdvert.url, FileHelper.getAppDir(), apkName, this);
			// The entry stays until finish() or error() removes it.
			mDownloadingMap.put(mNoticeId, mAdvert.packageName);
			CommonUtil.showToast(mContext, mAdvert.appName + "已开始下载" , Toast.LENGTH_SHORT);
		}
	}
	
	private Notification getNotification() {
		@SuppressWarnings("deprecation")
		Notification notice = new Notification(R.drawable.app_icon, mContext.getResources().getString(R.string.downloading),  System.currentTimeMillis());
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		notice.contentView = generalContentView();
		Intent intent = new Intent();
		notice.contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return notice;
	}

	/** 
	 * 创建下载内容布局
	 */
	private RemoteViews generalContentView() {
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.include_notification_download);
		// Falls back to the advert title when the app name is empty.
		contentView.setTextViewText(R.id.notification_text, TextUtils.isEmpty(mAdvert.appName) ? mAdvert.title : mAdvert.appName);
		return contentView;
	}
		
	@Override
	public void start(String url, String path, long total) {
		// Only sets the text without calling notify, so it appears with the next update.
		mNotification.contentView.setTextViewText(R.id.notification_pro, "开始下载...");
		if(null != mDownloadListener) {
			mDownloadListener.start(url, path, total);
		}
	}

	@Override
	public void update(String id, String url, long total, long progress) {
		// For example, progress 2500 of total 10000 gives 25; a zero total is replaced by 1 so the
		// division cannot fail.
		long  per = (progress * 100) / (total == 0 ? 1 : total);
		mNotification.contentView.setTextViewText(R.id.notification_pro, per + "%");
		mNoticeManager.notify(mNoticeId, mNotification);
		if(null != mDownloadListener) {
			// Forwarded events always carry an empty id, whatever id was received.
			mDownloadListener.update("", url, total, progress);
		}
	}

	@Override
	public void finish(String id, String url, String path) {
		mNotification.contentView.setTextViewText(R.id.notification_pro, "100%");
		mNoticeManager.notify(mNoticeId, mNotification);
		
		SystemUtil.installApk(WaquApplication.getInstance(), path);
		
		// The notification is removed right after the installer is launched, and the map entry is
		// cleared so the package can be downloaded again.
		mNoticeManager.cancel(mNoticeId);
		mDownloadingMap.remove(mNoticeId);
		
		//记录成功下载次数
		if(!TextUtils.isEmpty(mAdvert.adid)) {
			Analytics.getInstance().event("addls", "adid:" + mAdvert.adid, "pkg:" + mAdvert.packageName);
		}
		
		if(null != mDownloadListener) {
			mDownloadListener.finish("", url, path);
		}

	}

	@Override
	public void error(String id, String url) {
		// Clearing the entry lets a later downloadApkAndNotice() start the same package again; the
		// notification is left as it was.
		mDownloadingMap.remove(mNoticeId);
		if(null != mDownloadListener) {
			mDownloadListener.error("", url);
		}
	}

}
