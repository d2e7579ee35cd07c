/*
 * Builds Android notifications for pushed videos and finished uploads, and the PendingIntents that
 * open LaunchActivity with extras describing what was tapped. Every intent factory stores a
 * millisecond timestamp id, the refer value and an action key, plus its own subset of message
 * fields, and takes a new request code from the shared REQUEST_CODE counter. The image
 * notifications load their picture on a worker thread into the shared static videoBitmap while the
 * calling thread waits on join, then read that field to decide whether to return anything. Their
 * custom layouts come from the two RemoteViews helpers at the end.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.ui.LaunchActivity;

/**
 * Everything here is static, so the request-code counter and videoBitmap are shared by every
 * caller in the process.
 */
public class NotificationHelper {
	/**视频播放**/
	public final static String ACTION_PLAY = "ac_play";
	/**视频上传**/
	public final static String ACTION_UPLOAD = "ac_upload";
	/**评论我的**/
	public final static String ACTION_COMMENT_ME = "ac_comment_me";
	/**拉视频播放**/
	public final static String ACTION_PUSH_SNAP = "ac_push_snap";
	/**拉视频播放新版**/
	public final static String ACTION_PUSH_COMMON = "ac_push_common";
	/**开始直播**/
	public final static String ACTION_LIVE_MSG = "ac_live_msg";
	/**主题直播消息**/
	public final static String ACTION_TOPIC_LIVE_MSG = "ac_topic_live_msg";
	/**关注直播消息**/
	public final static String ACTION_FORE_LIVE_MSG = "ac_fore_live_msg";
	/**推送文章**/
	public final static String ACTION_ARTICLE = "ac_push_article";
	/**有新粉丝推送**/
	public final static String ACTION_PUSH_NEW_FANS = "ac_push_fans";
	/**聊天**/
	public final static String ACTION_CHAT_CONTENT = "ac_chat_content";
	/**接受好友申请**/
	public final static String ACTION_ACCEPT_FRIEND = "ac_accept_friend";
	public final static String ACTION_APPLY_FRIEND = "ac_apply_friend";
	/**星检PGC 推送**/
	public final static String ACTION_PGC_MSG = "ac_pgc_msg";
	/**星球经纪人消息**/
	public final static String ACTION_AGENT_DIAMOND_OUT_MSG = "ac_agent_diamond_out_msg";
	public final static String ACTION_AGENT_COST_OUT_MSG = "ac_agent_cost_out_msg";
	/**钻石收益**/
	public final static String ACTION_DIAMOND_INCOME_MSG = "ac_diamond_income_msg";
	/**建立守护关系**/
	public final static String ACTION_GUARDIAN_SHIP = "action_guardian_ship";

	/**
	 * Every intent factory below stores the action string it was given under this key.
	 */
	public final static String NOTIFICATION_ACTION_KEY = "notification_action_key";
	/**
	 * Filled with System.currentTimeMillis() as a decimal string, so two intents made in the same
	 * millisecond get the same id.
	 */
	public final static String NOTIFICATION_MSG_ID = "notification_extra_msg_id";

	/**
	 * Keys for the extras the factories copy from a message; which of them are present depends on
	 * which factory built the intent.
	 */
	public final static String NOTIFICATION_VIDEO = "notification_extra";
	public final static String NOTIFICATION_SNAP = "notification_snap";
	public final static String NOTIFICATION_CTAG = "notification_ctag";
	public final static String NOTIFICATION_TS = "notification_ts";
	public final static String NOTIFICATION_WID = "notification_extra_wid";
	public final static String NOTIFICATION_PID = "notification_extra_pid";
	public final static String NOTIFICATION_UID = "notification_extra_uid";
	public final static String NOTIFICATION_LSID = "notification_extra_lsid";
	public final static String NOTIFICATION_REFER = "notification_refer";
	public final static String NOTIFICATION_MSG = "notification_extra_msg";
	public final static String NOTIFICATION_NICKNAME = "notification_nickname";
	public final static String NOTIFICATION_PICADDRESS = "notification_picaddress";
	public final static String NOTIFICATION_ANCHORID = "notification_extra_anchorid";
	public final static String NOTIFICATION_DATA_ID = "notification_extra_dataid";
	/**
	 * Post-incremented by every factory, so the first PendingIntent uses 0, the next 1, and so on.
	 * It restarts at 0 with the process. Distinct request codes keep FLAG_UPDATE_CURRENT from
	 * overwriting the extras of an earlier, still-pending notification that has an otherwise equal
	 * Intent.
	 */
	public static int REQUEST_CODE = 0;
	/**
	 * Written by the worker threads in the notification builders and read by the calling thread
	 * after join. In the big-view path it ends up holding the picture merged with the play icon.
	 */
	public static Bitmap videoBitmap;

	/**
	 * Only drops the static reference so the bitmap can be garbage-collected; it does not call
	 * recycle on it.
	 */
	public static void releaseCache() {
		if (videoBitmap != null) {
			videoBitmap = null;
		}
	}

	/**
	 * Used by the big-view, custom and common video notifications with ACTION_PLAY. It carries
	 * ctag, pid, the notifyVideo object, wid and ts.
	 */
	public static PendingIntent getPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_CTAG, msg.ctag);
		i.putExtra(NOTIFICATION_PID, msg.pid);
		i.putExtra(NOTIFICATION_VIDEO, msg.notifyVideo);
		i.putExtra(NOTIFICATION_WID, msg.wid);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		// The request code is read and then incremented, so this call uses the current counter
		// value and leaves it one higher.
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Carries only ctag and ts beyond the id, refer and action extras that every factory sets.
	 */
	public static PendingIntent getCommonPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_CTAG, msg.ctag);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Same as the common variant, plus the message's snap value.
	 */
	public static PendingIntent getSnapPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_CTAG, msg.ctag);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		i.putExtra(NOTIFICATION_SNAP, msg.snap);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Adds the message's lsid to the common ctag and ts extras.
	 */
	public static PendingIntent getLivePendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_LSID, msg.lsid);
		i.putExtra(NOTIFICATION_CTAG, msg.ctag);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * When StringUtil.isNull(refer) holds, an empty string is stored instead of refer. It carries
	 * anchorId and lsid but no ctag.
	 */
	public static PendingIntent geAgentPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, StringUtil.isNull(refer) ? "" : refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_ANCHORID, msg.anchorId);
		i.putExtra(NOTIFICATION_LSID, msg.lsid);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The uid and nickname extras are each added only when msg.friend is non-null and that field
	 * passes StringUtil.isNotNull. Otherwise the key is simply absent from the intent.
	 */
	public static PendingIntent getAcceptFriendPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, StringUtil.isNull(refer) ? "" : refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		if(msg.friend != null && StringUtil.isNotNull(msg.friend.uid)){
			i.putExtra(NOTIFICATION_UID, msg.friend.uid);
			LogUtil.d("申请同意"+msg.friend.uid);
		}
		if(msg.friend != null && StringUtil.isNotNull(msg.friend.nickName)){
			i.putExtra(NOTIFICATION_NICKNAME ,msg.friend.nickName);
			LogUtil.d("申请同意"+msg.friend.nickName);
		}
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Takes its values as arguments rather than from a PushMessageContent. Only refer is
	 * normalised; uid, nickname and picAddress are stored as given.
	 */
	public static PendingIntent getChatPendingIntent(String uid, String nickname, String picAddress, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, StringUtil.isNull(refer) ? "" : refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_UID, uid);
		i.putExtra(NOTIFICATION_NICKNAME, nickname);
		i.putExtra(NOTIFICATION_PICADDRESS, picAddress);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Beyond the shared extras it carries only ts.
	 */
	public static PendingIntent getDiamonIncomePendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, StringUtil.isNull(refer) ? "" : refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_TS, msg.ts);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Private overload chosen when the first argument is an UploadingVideo. It carries the
	 * uploader uid and uses FLAG_ONE_SHOT, so the PendingIntent can be sent once only.
	 */
	private static PendingIntent getPendingIntent(UploadingVideo video, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_UID, video.uid);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Adds the message's dataId alongside ctag and ts.
	 */
	public static PendingIntent getDateIdPendingIntent(PushMessageContent msg, String action, String refer) {
		Intent i = new Intent();
		i.setClass(Application.getInstance(), LaunchActivity.class);
		i.putExtra(NOTIFICATION_MSG_ID, String.valueOf(System.currentTimeMillis()));
		i.putExtra(NOTIFICATION_DATA_ID, msg.dataId);
		i.putExtra(NOTIFICATION_REFER, refer);
		i.putExtra(NOTIFICATION_ACTION_KEY, action);
		i.putExtra(NOTIFICATION_CTAG, msg.ctag);
		i.putExtra(NOTIFICATION_TS,msg.ts);
		return PendingIntent.getActivity(Application.getInstance(), 
				REQUEST_CODE++, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * The worker thread fills the shared builder, and this thread waits up to 4 seconds before
	 * building from it. It returns null when the worker has not ended or videoBitmap is null. On
	 * Lollipop and later it sets notifacation_icon as the small icon and app_icon as the large
	 * icon; earlier versions get app_icon as the small icon only. Title, wid and image URL come
	 * from msg.notifyVideo when present, else from msg itself.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static Notification getBigViewNotification(final Context context, final PushMessageContent msg) throws Exception {
		final Notification.Builder builder = new Notification.Builder(context);
		// The field is cleared first so a bitmap left over from an earlier call cannot satisfy the
		// null check after join.
		videoBitmap = null;
		boolean finished = false;
		try {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder.setSmallIcon(R.drawable.notifacation_icon);
						builder.setLargeIcon(BitmapFactory.decodeResource(
								WaquApplication.getInstance().getResources(),
								R.drawable.app_icon));
					} else {
						builder.setSmallIcon(R.drawable.app_icon);
					}
					// notifyVideo, when present, overrides the message's own wid, title and image
					// URL for all three values together.
					String wid = (msg.notifyVideo == null ? msg.wid : msg.notifyVideo.wid);
					String title = (msg.notifyVideo == null ? msg.title : msg.notifyVideo.title);
					String imgUrl = (msg.notifyVideo == null ? msg.imageUrl : msg.notifyVideo.imgUrl);
					// With no image URL, the builder gets only its icons, so videoBitmap stays null
					// and no notification is built.
					if (!StringUtil.isNull(imgUrl)) {
						builder.setTicker(context.getResources().getString(R.string.app_name));
						builder.setContentTitle(title);
						builder.setAutoCancel(true);
						
						Bitmap playBitmap = null;
						try {
							// The image loader's cache is checked first; a synchronous load runs
							// only on a cache miss.
							videoBitmap = ImageLoaderUtil.getBitmapFromCache(imgUrl);
							if(videoBitmap == null){
								videoBitmap = ImageLoaderUtil.loadImageSync(imgUrl);
							}
							// OutOfMemoryError is caught alongside Exception, so a failed decode
							// leaves videoBitmap or playBitmap null instead of ending the thread.
							// The null-bitmap check after join then decides the result.
							playBitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_play_notification);
						} catch (Exception e) {
							LogUtil.e(e);
						} catch (OutOfMemoryError e) {
							LogUtil.e(e);
						}
						// The collapsed content view gets the plain picture because it is built
						// before the merge. Only the big-picture style below receives the merged
						// image.
						builder.setContent(generalContentView(context, title, wid, videoBitmap));
						// The result of ImageUtil.mergeBitmap replaces videoBitmap. That result is
						// what the null check after join sees.
						videoBitmap=ImageUtil.mergeBitmap(videoBitmap, playBitmap);
						builder.setStyle(new Notification.BigPictureStyle().bigPicture(videoBitmap));
						// When FileHelper.downloadVideo(wid) returns true, the subtext shows the
						// cached label in blue.
						if (FileHelper.downloadVideo(wid)) {
							builder.setSubText(Html.fromHtml("<font color='#0099ff'>已缓存</font>"));
						}
					}
				}
			});
			t.start();
			// Waits at most 4 seconds for the image work; if it runs longer, no notification is
			// built and the caller receives null.
			t.join(4000);
			// This is true only if the worker ended within the timeout. An exception from start or
			// join is caught below and leaves it false.
			finished = !t.isAlive();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		Notification notification = null;
		if (!finished || videoBitmap == null) {
			notification = null;
		} else {
			notification = builder.build();
			// Sound and lights come from the system defaults; tapping opens the ACTION_PLAY intent
			// built with msg.refer.
			notification.defaults = Notification.DEFAULT_SOUND
                    | Notification.DEFAULT_LIGHTS;
			notification.contentIntent = getPendingIntent(msg, ACTION_PLAY, msg.refer);
		}
		return notification;
	}

	/**
	 * The same timed image load as the big-view builder, but it uses the legacy Notification
	 * constructor with auto-cancel and sets only a custom content view, with no big-picture style.
	 */
	public static Notification getCustomNotification(final Context context, final PushMessageContent msg) throws Exception {
		Notification notification = new Notification(R.drawable.app_icon,
				context.getResources().getString(R.string.app_name), 
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The field is cleared for the same reason as in the big-view builder: a stale bitmap must
		// not pass the null check.
		videoBitmap = null;
		boolean finished = false;
		try {
			final Notification target = notification;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					String wid = (msg.notifyVideo == null ? msg.wid : msg.notifyVideo.wid);
					String title = (msg.notifyVideo == null ? msg.title : msg.notifyVideo.title);
					String imgUrl = (msg.notifyVideo == null ? msg.imageUrl : msg.notifyVideo.imgUrl);
					if (!StringUtil.isNull(imgUrl)) {
						try {
							videoBitmap = ImageLoaderUtil.getBitmapFromCache(imgUrl);
							if(videoBitmap == null ){
								videoBitmap = ImageLoaderUtil.loadImageSync(imgUrl);
							}
						} catch (Exception e) {
							LogUtil.e(e);
						} catch (OutOfMemoryError e) {
							LogUtil.e(e);
						}
						// The content view is assigned from the worker thread; if the join times
						// out first, no notification is returned.
						target.contentView = generalContentView(context, title, wid, videoBitmap);
					}
				}
			});
			t.start();
			t.join(4000);
			finished = !t.isAlive();
		} catch (Exception e) {
			LogUtil.e(e);
		}
		if (!finished || videoBitmap == null) {
			notification = null;
		} else {
			notification.contentIntent = getPendingIntent(msg, ACTION_PLAY, msg.refer);
		}
		return notification;
	}

	/**
	 * Unlike the push builders, join has no timeout, so the caller blocks until the thumbnail
	 * attempt ends. A notification is always returned, without an image when videoBitmap stays
	 * null.
	 */
	public static Notification getVideoUploadNotification(final Context context, final UploadingVideo video, boolean success, String refer) throws Exception {
		Notification notification = new Notification(R.drawable.app_icon,
				context.getResources().getString(R.string.app_name), 
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The cache is looked up by the stored image path. On a miss, a MINI_KIND
				// thumbnail is made from the video file at the notification's dimension sizes.
				videoBitmap = ImageLoaderUtil.getBitmapFromCache(video.videoImgPath);
				if(videoBitmap==null){
					Log.e("waqu", "waqu+++====null");
					videoBitmap = ImageUtil.getVideoThumbnail(video.videoPath, 
							context.getResources().getDimensionPixelOffset(R.dimen.notification_upload_video_image_width), 
							context.getResources().getDimensionPixelOffset(R.dimen.notification_upload_video_image_height), 
							MediaStore.Video.Thumbnails.MINI_KIND);
				}
			}
			
		});
		t.start();
		t.join();
		// The success flag only changes the status text set in generalUploadContentView.
		notification.contentView = generalUploadContentView(context, video.title, success, videoBitmap);
		notification.contentIntent = getPendingIntent(video, ACTION_UPLOAD, refer);
		return notification;
	}

	/**
	 * No image and no worker thread, so this returns at once with a text-only custom view. That
	 * view still shows the cached label when applicable.
	 */
	public static Notification getVideoCommonNotification(final Context context, final PushMessageContent msg) throws Exception {
		Notification notification = new Notification(R.drawable.app_icon,
				context.getResources().getString(R.string.app_name), 
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND
                | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String wid = (msg.notifyVideo == null ? msg.wid : msg.notifyVideo.wid);
		String title = (msg.notifyVideo == null ? msg.title : msg.notifyVideo.title);
		notification.contentView = generalContentView(context, title, wid, null);
		notification.contentIntent = getPendingIntent(msg, ACTION_PLAY, msg.refer);
		return notification;
	}

	/**
	 * Fills include_notification with the app name and title. The image is set only for a non-null
	 * bitmap. The cached label is made visible only when FileHelper.downloadVideo(wid) returns
	 * true; otherwise it keeps the layout's own visibility.
	 */
	private static RemoteViews generalContentView(Context context, String title, String wid, Bitmap bmp) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.include_notification);
		if (bmp != null) {
			contentView.setImageViewBitmap(R.id.notification_image, bmp);
		}
		contentView.setTextViewText(R.id.notification_title, context.getResources().getText(R.string.app_name));
		contentView.setTextViewText(R.id.notification_text, title);
		if (FileHelper.downloadVideo(wid)) {
			contentView.setViewVisibility(R.id.notification_cached, View.VISIBLE);
			contentView.setTextViewText(R.id.notification_cached, "已缓存");
		}
		return contentView;
	}

	/**
	 * Same layout, but the status view is always made visible and shows either the upload-success
	 * text or the retry text, chosen by success.
	 */
	private static RemoteViews generalUploadContentView(Context context, String title, boolean success, Bitmap bmp) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.include_notification);
		if (bmp != null) {
			contentView.setImageViewBitmap(R.id.notification_image, bmp);
		}
		contentView.setTextViewText(R.id.notification_title, context.getResources().getText(R.string.app_name));
		contentView.setTextViewText(R.id.notification_text, title);
		contentView.setViewVisibility(R.id.notification_cached, View.VISIBLE);
		if (success) {
			contentView.setTextViewText(R.id.notification_cached, "已上传成功");
		} else {
			contentView.setTextViewText(R.id.notification_cached, "上传失败，请重新上传");
		}
		return contentView;
	}
}
