package com.belvilor.android.framework.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用升级：检查版本、下载安装包到 files/CLIENT_TAG_版本号.apk、生成安装 Intent
 */
public class UpdateService {

	private static final String CHANNEL_ID = "app_update";

	private static final int NOTIFY_ID = 0x5550;

	private static final int TIMEOUT = 15 * 1000;

	private final Context context;

	/** 最近一次检查到的新版本 */
	private volatile PartnerVertion latest;

	private volatile boolean downloading;

	private interface ProgressListener {
		void onProgress(int percent);
	}

	public UpdateService(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 解析升级接口的返回，有比当前版本新的版本时返回它，否则返回 null
	 */
	public PartnerVertion checkVersionSync(String updateStr) {
		PartnerVertion version = StringUtil.isNull(updateStr) ? null : JsonUtil.fromJson(updateStr, PartnerVertion.class);
		if (version == null || version.remoteVersionCode <= Application.getInstance().getVersionCode()) {
			return null;
		}
		if (version.description == null) {
			version.description = "";
		}
		latest = version;
		return version;
	}

	public Intent getInstallIntent(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 安装包在私有的 files 目录，7.0 起经 FileProvider 授权给安装程序读取；更早的安装程序只认 file 地址
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath))
				: Uri.fromFile(new File(filePath));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * 在通知栏显示进度下载新版本，完成后打开安装界面；失败时通知点开 activityClass
	 */
	public void preDownload(Context ctx, final int layoutId, final int progressId, final int textId, final int imageId,
			final int imageRes, final String failText, final String successText, final String downloadingText,
			final int smallIcon, final Class<?> activityClass) {
		final PartnerVertion version = latest;
		if (version == null || downloading) {
			return;
		}
		downloading = true;
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, downloadingText, NotificationManager.IMPORTANCE_LOW));
		}
		final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		views.setImageViewResource(imageId, imageRes);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(smallIcon).setContent(views).setOngoing(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(version, new ProgressListener() {
					@Override
					public void onProgress(int percent) {
						views.setTextViewText(textId, downloadingText + percent + "%");
						views.setProgressBar(progressId, 100, percent, false);
						nm.notify(NOTIFY_ID, builder.build());
					}
				});
				Intent intent = apk != null ? getInstallIntent(apk.getAbsolutePath())
						: new Intent(context, activityClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				views.setTextViewText(textId, apk != null ? successText : failText);
				builder.setOngoing(false).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				nm.notify(NOTIFY_ID, builder.build());
				if (apk != null) {
					try {
						context.startActivity(intent);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}
		}).start();
	}

	/**
	 * 后台静默下载新版本，结束后（handler 不为 null 时）发消息：what 1 成功、0 失败，obj 为安装包路径
	 */
	public void startUpdate(final Handler handler) {
		final PartnerVertion version = latest;
		if (version == null || downloading) {
			return;
		}
		downloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				File apk = download(version, null);
				if (handler != null) {
					handler.obtainMessage(apk != null ? 1 : 0, apk == null ? null : apk.getAbsolutePath()).sendToTarget();
				}
			}
		}).start();
	}

	/** 下载安装包，成功返回文件，失败返回 null；先写临时文件，完整后再改名 */
	private File download(PartnerVertion version, ProgressListener listener) {
		File apk = new File(context.getFilesDir(), Config.CLIENT_TAG + "_" + version.remoteVersionCode + ".apk");
		File temp = new File(apk.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(version.url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = conn.getContentLengthLong();
			long count = 0;
			int lastPercent = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					count += len;
					int percent = total > 0 ? (int) (count * 100 / total) : 0;
					if (listener != null && percent != lastPercent) {
						lastPercent = percent;
						listener.onProgress(percent);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return (total < 0 || count == total) && temp.renameTo(apk) ? apk : null;
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
			downloading = false;
		}
	}
}
