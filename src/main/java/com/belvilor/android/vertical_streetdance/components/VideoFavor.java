/*
 * Adds videos to and removes them from the user's server-side favorites, then mirrors the saved
 * flag into the local keep and history tables. Favoring always goes through doFavorVideoAction,
 * which POSTs a packed video list and passes the raw response to a FaveVideoRequestListener. On a
 * success response that listener marks the videos saved, updates the database and, for a single
 * video, sends a local broadcast. Each cancel method builds its own POST request and applies the
 * same local update inline. Every response callback casts the context to Activity, so all entry
 * points expect an Activity context.
 */
package com.belvilor.android.vertical_streetdance.components;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.FavoriteContent;
import com.belvilor.android.vertical_streetdance.content.KeptVideoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * video favor component
 * 
 */
public class VideoFavor {

	/**
	 * Callback for UI code: favorSuccess fires after a confirmed favor and its local update, and
	 * cancelFavorSuccess fires after a confirmed single or batch cancel.
	 */
	public interface VideoFavorListener {
		public void favorSuccess();
		public void cancelFavorSuccess();
	}

	/**
	 * 同步收藏视频列表操作
	 * 
	 * @param context
	 * @param videoList
	 */
	public static void favorVideoList(Context context,
			List<? extends Video> videoList, String refer) {
		// Batch favoring is silent: when offline or given an empty list it returns without a
		// toast, because there is no tip flag to show one.
		if (!NetworkUtil.isConnected(context) || CommonUtil.isEmpty(videoList)) {
			return;
		}

		// A null dialog, showTip false and a null listener mean the response only updates local
		// state, with no toast and no callback.
		FaveVideoRequestListener requestListener = new FaveVideoRequestListener(
				context, null, videoList, refer, false, null);
		doFavorVideoAction(videoList, requestListener);
	}

	/**
	 * 收藏视频操作
	 * @param context
	 * @param wid
	 */
	public static void favorVideo(final Context context, final String wid,
			final String refer) {
		// A blank wid returns at once with no feedback to the user.
		if (!StringUtil.isNotNull(wid)) {
			return;
		}

		// The video is fetched first because the favor POST needs the topic cid and playlist from
		// a full Video, not just its wid.
		new GsonRequestWrapper<KeptVideoContent>() {

			@Override
			protected String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				builder.append("video", wid);
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_VIDEO_INFO);
			}

			@Override
			protected void onSuccess(KeptVideoContent content) {
				if (content != null && !CommonUtil.isEmpty(content.videos)) {
					// Only the first returned video is favored, and always with tips on, so the
					// user sees progress and a result toast.
					favorVideo(context, content.videos.get(0), refer, true, null);
				} else {
					CommonUtil.showToast(context, "收藏失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError ex) {
				CommonUtil.showToast(context, "收藏失败", Toast.LENGTH_SHORT);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast(context, "收藏失败", Toast.LENGTH_SHORT);
			}
		}.start(KeptVideoContent.class);
	}
	
	/**
	 * 收藏视频操作
	 * 
	 * @param context
	 * @param video
	 * @param refer
	 * @param showTip
	 * @param listener
	 */
	public static void favorVideo(Context context, Video video, String refer,
			boolean showTip, VideoFavorListener listener) {
		// The offline toast appears only when showTip is set; no request or analytics event is
		// sent either way.
		if (!NetworkUtil.isConnected(context)) {
			if (showTip) {
				CommonUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			}
			return;
		}

		Analytics.getInstance().event("likv", "wid:" + video.wid, "refer:" + refer, "ctag:" + video.ctag, "type:1");

		// The dialog exists only when showTip is true, which is why the listener checks it for
		// null before dismissing.
		ProgressDialog dialog = null;
		if (showTip) {
			dialog = MProgressDialog.dialog(context,
					R.string.video_favor_loading);
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.load_refresh_progress_big);
			dialog.setIndeterminateDrawable(drawable);
		}
		// The single video is wrapped in a list so it shares the batch POST path, and a list of
		// size one triggers the change broadcast in updateVideoStatus.
		List<Video> videoList = new ArrayList<Video>();
		videoList.add(video);

		FaveVideoRequestListener requestListener = new FaveVideoRequestListener(
				context, dialog, videoList, refer, showTip, listener);
		doFavorVideoAction(videoList, requestListener);
	}

	/**
	 * favor the videos
	 * 
	 * @param videoList
	 */
	public static void doFavorVideoAction(final List<? extends Video> videoList,
			final RequestListener listener) {
		// The listener gets 200 with the body on success, or the error code with a null result,
		// which FaveVideoRequestListener treats as a failure.
		new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().FAVOR_VIDEO;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("videoArray", getFavorWids());
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(String result) {
				if (listener != null) {
					listener.onComplete(200, result);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError ex) {
				if (listener != null) {
					listener.onComplete(errorCode, null);
				}
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				if (listener != null) {
					listener.onComplete(errorCode, null);
				}
			}

			// Entries are wid:cid:playlist joined by semicolons, with blanks for a missing topic
			// or playlist. For video a with cid c1 and playlist p, plus video b with neither, the
			// result is a:c1:p;b::. An empty list yields an empty string.
			private String getFavorWids() {
				StringBuilder sb = new StringBuilder();
				if (CommonUtil.isEmpty(videoList)) {
					return sb.toString();
				}

				int count = videoList.size();
				for (int i = 0; i < count; i++) {
					Video video = videoList.get(i);
					if (i != 0) {
						sb.append(";");
					}
					sb.append(video.wid);
					sb.append(":");
					sb.append(video.getTopic() == null ? "" : video
							.getTopic().cid);
					sb.append(":");
					sb.append(StringUtil.isNotNull(video.playlist) ? video.playlist
							: "");
				}
				return sb.toString();
			}
		}.start(Request.Method.POST);
	}

	/**
	 * 收藏视频成功后更新本地视频状态
	 * 
	 * @param videoList
	 */
	private static void updateVideoStatus(List<? extends Video> videoList) {
		// Runs only after the server confirmed the favor, and it mutates the caller's Video
		// objects directly.
		if (CommonUtil.isEmpty(videoList)) {
			return;
		}

		for (Video video : videoList) {
			// 设置为已收藏
			video.saved = true;
			updateDaoVideo(video);
		}

		// 发通知更新界面内的收藏状态
		if (!CommonUtil.isEmpty(videoList) && videoList.size() == 1) {
			Intent intent = new Intent("action_action_video_fav_change");
			intent.putExtra("extra_video", videoList.get(0));
			LocalBroadcastManager.getInstance(WaquApplication.getInstance())
					.sendBroadcast(intent);
		}
	}

	/**
	 * 
	 * @param context
	 * @param video
	 *            要取消收藏的视频
	 * @param showTip
	 * @param listener
	 */
	public static void cancleFavorVideo(final Context context,
			final Video video, String refer, boolean showTip,
			final VideoFavorListener listener) {
		// Unlike favorVideo, the offline toast here is shown regardless of showTip.
		if (!NetworkUtil.isConnected(context)) {
			CommonUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		Analytics.getInstance().event("delfile", "wid:" + video.wid, "refer:" + refer, "type:1");

		// The cancel dialog is always shown, so this path always needs an Activity context that
		// can host it.
		final ProgressDialog dialog = MProgressDialog.dialog(context,
				R.string.video_cancel_favor_loading);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.load_refresh_progress_big);
		dialog.setIndeterminateDrawable(drawable);
		StringRequestWrapper request = new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().CANCEL_FAVOR_VIDEO;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("wid", video.wid);
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(String result) {
				// Dismissal is skipped while the Activity is finishing, since its window may
				// already be gone.
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				// Success requires a JSON body whose success field is true. An empty body, a
				// missing field or false all produce the failure toast and leave the local state
				// unchanged.
				if (StringUtil.isNull(result)) {
					CommonUtil.showToast(context,
							context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (object.has("success")
								&& object.optBoolean("success")) {
							CommonUtil
									.showToast(
											context,
											context.getString(R.string.cancel_favor_success),
											Toast.LENGTH_SHORT);
							// 修改收藏状态
							video.saved = false;
							// The database is updated before the listener and the broadcast, so
							// anything they trigger already reads saved as false.
							updateDaoVideo(video);
							if (listener != null) {
								listener.cancelFavorSuccess();
							}
							// 发通知更新界面内的收藏状态
							Intent intent = new Intent(
									"action_action_video_fav_change");
							intent.putExtra("extra_video", video);
							LocalBroadcastManager.getInstance(
									WaquApplication.getInstance())
									.sendBroadcast(intent);
						} else {
							CommonUtil.showToast(context,
									context.getString(R.string.cancel_favor_fail),
									Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						// Reached when the body is not valid JSON; the user sees the failure toast
						// and the exception is logged.
						CommonUtil.showToast(context,
								context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						LogUtil.e(e);
					}
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError ex) {
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				CommonUtil.showToast(context,
						context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// An auth failure only closes the dialog, with no toast and no state change.
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
			}
		};
		request.start(Request.Method.POST);
	}

	/**
	 * 取消收藏视频列表
	 * @param context
	 * @param videoList
	 * @param showTip
	 * @param listener
	 */
	public static void cancelFavorVideoList(final Context context,
			final List<CardContent.Card> videoList, String refer, boolean showTip,
													final VideoFavorListener listener) {
		if (!NetworkUtil.isConnected(context)) {
			CommonUtil.showToast(context, R.string.net_error, Toast.LENGTH_SHORT);
			return;
		}

		// Wids are joined by commas with no trailing separator, so a, b and c become a,b,c and an
		// empty list becomes an empty string. This differs from the semicolon format of the favor
		// request. The same string feeds both the analytics event and the POST.
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < videoList.size(); i++) {
			if (i == videoList.size() -1) {
				sb.append(videoList.get(i).video.wid);
			} else {
				sb.append(videoList.get(i).video.wid + ",");
			}
		}

		Analytics.getInstance().event("delfile", "wid:" + sb.toString(), "refer:" + refer, "type:1");

		final ProgressDialog dialog = MProgressDialog.dialog(context,
				R.string.video_cancel_favor_loading);
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.load_refresh_progress_big);
		dialog.setIndeterminateDrawable(drawable);
		StringRequestWrapper request = new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().CANCEL_FAVOR_VIDEO;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("wid", sb.toString());
				PostParams.generalPubParams(params);
				return params;
			}

			@Override
			protected void onSuccess(String result) {
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				if (StringUtil.isNull(result)) {
					CommonUtil.showToast(context,
							context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
				} else {
					try {
						JSONObject object = new JSONObject(result);
						if (object.has("success")
								&& object.optBoolean("success")) {
							CommonUtil
									.showToast(
											context,
											context.getString(R.string.cancel_favor_success),
											Toast.LENGTH_SHORT);
							// 修改收藏状态
							for (CardContent.Card card : videoList) {
								card.video.saved = false;
								updateDaoVideo(card.video);
							}
							if (listener != null) {
								listener.cancelFavorSuccess();
							}
						} else {
							CommonUtil.showToast(context,
									context.getString(R.string.cancel_favor_fail),
									Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						CommonUtil.showToast(context,
								context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
						LogUtil.e(e);
					}
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError ex) {
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
				CommonUtil.showToast(context,
						context.getString(R.string.cancel_favor_fail), Toast.LENGTH_SHORT);
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				// As with the single cancel, an auth failure just closes the dialog silently.
				if (!((Activity) context).isFinishing()) {
					dialog.dismiss();
				}
			}
		};
		request.start(Request.Method.POST);

	}

	/**
	 * 修改本地数据库视频
	 * 
	 * @param video
	 */
	private static void updateDaoVideo(Video video) {
		// The null guard lets callers pass possibly missing card videos without a check.
		if (video == null) {
			return;
		}
		// Only rows that already exist in either table are updated; a video in neither table is
		// not inserted, so only the in-memory object changes.
		KeepVideo keepVideo = DaoManager.getDao(KeepVideoDao.class).load(
				video.wid);
		if (keepVideo != null) {
			keepVideo.saved = video.saved;
			DaoManager.getDao(KeepVideoDao.class).saveOrUpdate(keepVideo);
		}
		HisVideo hisVideo = DaoManager.getDao(HisVideoDao.class).load(
				video.wid);
		if (hisVideo != null) {
			hisVideo.saved = video.saved;
			DaoManager.getDao(HisVideoDao.class).saveOrUpdate(hisVideo);
		}
	}

	/**
	 * Carries the per-call UI state from a favor call into the shared request callback: the
	 * dialog, the tip flag, the videos to mark and the listener.
	 */
	private static class FaveVideoRequestListener extends RequestListener {

		private Context context;
		private ProgressDialog dialog;
		private List<? extends Video> videoList;
		private String refer;
		private boolean showTip;
		private VideoFavorListener listener;

		private FaveVideoRequestListener(Context context,
				ProgressDialog dialog, List<? extends Video> videoList,
				String refer, boolean showTip, VideoFavorListener listener) {
			super();
			this.context = context;
			this.dialog = dialog;
			this.videoList = videoList;
			this.refer = refer;
			this.showTip = showTip;
			this.listener = listener;
		}

		@Override
		public void onComplete(int resultType, String result) {
			// The dialog may be null for batch or silent favors, and it is skipped while the
			// Activity is finishing.
			if (!((Activity) context).isFinishing() && dialog != null) {
				dialog.dismiss();
			}
			// A null result covers both network and auth failures, because doFavorVideoAction
			// passes null in those cases.
			if (StringUtil.isNull(result)) {
				if (showTip) {
					CommonUtil.showToast(context,
							context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
				}
			} else {
				// A body that cannot be parsed into FavoriteContent gives null and is treated as a
				// failure, the same as a false success flag.
				FavoriteContent favorContent = JsonUtil.fromJson(result,
						FavoriteContent.class);
				if (favorContent == null) {
					if (showTip) {
						CommonUtil.showToast(context,
								context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
					}
				} else if (favorContent.success) {
					if (showTip) {
						CommonUtil.showToast(context,
								context.getString(R.string.favor_success), Toast.LENGTH_SHORT);
					}
					// The local state is updated before favorSuccess, so the listener sees saved
					// set to true and the broadcast has already gone out.
					updateVideoStatus(videoList);
					if (listener != null) {
						listener.favorSuccess();
					}
				} else {
					if (showTip) {
						CommonUtil.showToast(context,
								context.getString(R.string.favor_fail), Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}
}
