/*
 * Follows and unfollows playlists on the server and renames them. On success it updates the
 * in-memory PlayList, shared preference counters and local broadcast receivers. keepPlaylist and
 * deletePlaylist check connectivity, show a progress dialog and hand an action code to doAction.
 * doAction posts to the add or delete endpoint and reports back through a RequestListener with a
 * status code and the raw body. Results reach callers through PlActionListener callbacks and
 * through the ACTION_PL_ATTENTION_CHANGE broadcast. Analytics events and topic side effects fire
 * as soon as the request is started, before any reply arrives.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistKeeper {

	/**
	 * Action of the broadcast sent after a successful follow or unfollow; receivers read the
	 * changed PlayList from the "extra_playlist" extra.
	 */
	public static final String ACTION_PL_ATTENTION_CHANGE = "action_pl_attention_change";

	/**
	 * 发送播放列表关注变更广播.
	 * */
	public static void sendPlChangeBroadCast(String action, PlayList pl) {
		// When StringUtil.isNull rejects the action, no broadcast is sent.
		if (!StringUtil.isNull(action)) {
			Intent intent = new Intent(action);
			intent.putExtra("extra_playlist", pl);
			// Goes through the application-wide LocalBroadcastManager, so only receivers
			// registered inside this process get it.
			LocalBroadcastManager.getInstance(
					WaquApplication.getInstance())
					.sendBroadcast(intent);
		}
	}

	/**
	 * 保存播放列表. (self)
	 * */
	public static void keepPlaylist(Context context, PlayList pl, String refer,
			PlActionListener plActionListener, String referCid) {
		// Defaults the source tag to "self" and otherwise delegates unchanged.
		keepPlaylist(context, pl, refer, plActionListener, referCid, "self");
	}

	/**
	 * 保存播放列表.
	 * */
	public static void keepPlaylist(Context context, PlayList pl, String refer,
			PlActionListener plActionListener, String referCid, final String sfrom) {
		// Passes a null video, so the analytics event of the full overload omits the wid field.
		keepPlaylist(context, pl, null, refer, plActionListener, referCid,
				sfrom);
	}
	/**
	 * Action codes for doAction: only ACTION_ATTEND selects the add endpoint and the "pidArray"
	 * parameter, and any other value, such as the "0" that deletePlaylist passes, selects the
	 * delete endpoint with "pid".
	 */
	public static final String ACTION_ATTEND = "1";
	public static final String ACTION_CANCEL_ATTEND = "2";
	/**
	 * 保存播放列表.
	 * */
	public static void keepPlaylist(Context context, final PlayList pl,
			Video video, String refer, PlActionListener plActionListener,
			String referCid, final String sfrom) {
		// A null playlist returns silently, before the network check, so no toast is shown.
		if (null == pl) {
			return;
		}
		if (!NetworkUtil.isConnected(context)) {
			CommonUtil.showToast(context, R.string.net_error,
					Toast.LENGTH_SHORT);
			return;
		}
		// An already liked playlist only gets a toast, and no request is sent.
		if (pl.liked) {
			CommonUtil.showToast(context, R.string.playlist_liked,
					Toast.LENGTH_SHORT);
			return;
		}
		// The dialog is shown before the request starts and is dismissed in the callback.
		final ProgressDialog dialog = MProgressDialog.dialog(context, R.string.playlist_liking);
		PrefsUtil.saveCommonIntPrefs("playlist_type",2);
		Drawable drawable = context.getResources().getDrawable(R.drawable.load_refresh_progress_big);
		dialog.setIndeterminateDrawable(drawable);
		doAction(ACTION_ATTEND,pl.id,new RequestListener() {
			@Override
			public void onComplete(int code, String result) {
				// The cast requires the context to be an Activity; the dismiss is skipped when
				// that Activity is finishing.
				if (!((Activity)context).isFinishing())
				{
					dialog.dismiss();
				}
				if(code == 200 && !StringUtil.isNull(result))
				{
					// Success is judged by a substring match of "true" anywhere in the raw body,
					// not by parsing JSON.
					if(result.contains("true")){
						pl.liked = true;
						// The playlist is changed in place before the broadcast, so receivers and
						// the listener see the new state; isPinned becomes true only for type 6
						// and is reset to false otherwise.
						pl.isPinned = 6 == pl.type ? true : false;
						pl.inSubFlow = true;
						pl.favCount++;
						CommonUtil.showToast(context, R.string.playlist_like_success,Toast.LENGTH_SHORT);
						sendPlChangeBroadCast(PlaylistKeeper.ACTION_PL_ATTENTION_CHANGE,pl);
						if (null != plActionListener) {
							plActionListener.keepPlSuccess();
						}
						// Stored counter of followed playlists; deletePlaylist decrements the same
						// key.
						PrefsUtil.saveCommonIntPrefs("playlist_count", PrefsUtil.getCommonIntPrefs("playlist_count",0) + 1);
					}else{
						CommonUtil.showToast(context, R.string.playlist_like_fail,Toast.LENGTH_SHORT);
					}
				}else {
					CommonUtil.showToast(context, R.string.playlist_like_fail,Toast.LENGTH_SHORT);
				}
				
			}
		});
		// Runs right after the request is started, whatever its outcome; pl.topic is preferred and
		// getTopic() is the fallback.
		Topic topic = pl.topic == null ? pl.getTopic() : pl.topic;
		if(null != topic){
			String rootCids = PrefsUtil.getCommonStringPrefs ("app_root_topic_ids", "");
			// Membership is a substring test against the stored root id string: topics outside it
			// are liked through TopicKeeper, and root topics only trigger a category refresh
			// broadcast.
			if(!rootCids.contains(topic.cid)){
				TopicKeeper.doLike(topic,false,true, refer, false);
			}else{
				//刷新流
				Intent intent = new Intent("flag_refresh_category_data");
				LocalBroadcastManager.getInstance(
						WaquApplication.getInstance())
						.sendBroadcast(intent);
			}
		}
		
		// Both events use the name "lqd"; the wid field is present only when a video was passed
		// in.
		if (null != video) {
			Analytics.getInstance().event("lqd", "qdid:" + pl.id,
					"refer:" + refer,
					"referCid:" + (StringUtil.isNull(referCid) ? "" : referCid),
					"sfrom:" + sfrom, "wid:" + video.wid, "ctag:" + pl.ctag);
		} else {
			Analytics.getInstance().event("lqd", "qdid:" + pl.id,
					"refer:" + refer,
					"referCid:" + (StringUtil.isNull(referCid) ? "" : referCid),
					"sfrom:" + sfrom, "ctag:" + pl.ctag);
		}

	}

	/**
	 * 取消保存播放列表.
	 * */
	public static void deletePlaylist(Context context, final PlayList pl,
			String refer, PlActionListener plActionListener, String referCid) {
		if (!NetworkUtil.isConnected(context)) {
			CommonUtil.showToast(context, R.string.net_error,
					Toast.LENGTH_SHORT);
			return;
		}
		if (null == pl) {
			return;
		}
		// Unlike keepPlaylist, there is no liked-state check, so an unfollow request is sent even
		// for a playlist not marked liked.
		final ProgressDialog dialog = MProgressDialog.dialog(context, R.string.playlist_cancel_liking);
		Drawable drawable = context.getResources().getDrawable(R.drawable.load_refresh_progress_big);
		dialog.setIndeterminateDrawable(drawable);
		// Because "0" is not ACTION_ATTEND, doAction posts to DEL_PLAYLIST with the id under
		// "pid".
		doAction("0",pl.id,new RequestListener() {
			@Override
			public void onComplete(int code, String result) {
				if(!((Activity)context).isFinishing())
				{
					dialog.dismiss();
				}
				if(code == 200 && !StringUtil.isNull(result))
				{
					if(result.contains("true")){
						UserInfo userInfo = null;
						try {
							// If the session throws, the error is logged and a null userInfo is
							// still passed to the exclude-list prefs calls.
							userInfo = Session.getInstance().getUserInfo();
						} catch (IllegalUserException e) {
							LogUtil.e(e);
						}
						String excludePids = PrefsUtil.getExcludePids(userInfo);
						// The exclude list is ';'-separated. Only the exact "id;" segment is
						// removed; a containing match without a whole entry leaves the string
						// unchanged.
						if (!TextUtils.isEmpty(excludePids) && excludePids.contains(pl.id)) {
							// Prepending ";" lets the first entry match too: with "a;b;" and id
							// "b", ";a;b;" becomes ";a;" and then "a;"; with id "a" it becomes
							// ";b;" and then "b;".
							PrefsUtil.saveExcludePids(userInfo,(";" + excludePids).replace(";" + pl.id + ";", ";").substring(1));
						}
						pl.liked = false;
						pl.isPinned = false;
						pl.inSubFlow = false;
						// favCount is kept at zero or above.
						if (pl.favCount > 0) {
							pl.favCount--;
						}
						sendPlChangeBroadCast(PlaylistKeeper.ACTION_PL_ATTENTION_CHANGE,pl);
						if (null != plActionListener) {
							plActionListener.delPlSuccess();
						}
						PrefsUtil.saveCommonIntPrefs("playlist_count", PrefsUtil.getCommonIntPrefs("playlist_count",0) - 1);
						CommonUtil.showToast(context, R.string.playlist_cancel_success, Toast.LENGTH_SHORT);
					}else{
						CommonUtil.showToast(context, R.string.playlist_cancel_fail,Toast.LENGTH_SHORT);
					}
				}else {
					CommonUtil.showToast(context, R.string.playlist_cancel_fail,Toast.LENGTH_SHORT);
				}
				
			}
		});
		
		// Logged as soon as the request is started, whether or not it later succeeds.
		Analytics.getInstance().event("ulqd", "qdid:" + pl.id,
				"refer:" + refer,
				"referCid:" + (StringUtil.isNull(referCid) ? "" : referCid));
	}
	/**
	 * Adapts StringRequestWrapper to the status/body RequestListener contract used by keepPlaylist
	 * and deletePlaylist; a null listener means the reply is ignored.
	 */
	public static void doAction(final String action,final String pid,final RequestListener requestListener)
	{
		new StringRequestWrapper() {
			
			@Override
			protected void onSuccess(String resultStr) {
				// Any success is reported as code 200 with the raw response string.
				if(requestListener != null)
					requestListener.onComplete(200,resultStr);
			}
			
			@Override
			protected void onError(int errorCode, VolleyError error) {
				// Errors and auth failures pass the wrapper's code with a null body, which both
				// callers treat as failure.
				if(requestListener != null)
					requestListener.onComplete(errorCode,null);
			}
			
			@Override
			protected void onAuthFailure(int errorCode) {
				if(requestListener != null)
					requestListener.onComplete(errorCode,null);
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				if(ACTION_ATTEND.equals(action)){
					params.put("pidArray", pid);
				}else {
					params.put("pid", pid);
				}
				// Common public parameters are added after the id entry.
				PostParams.generalPubParams(params);
				return params;
			}
			
			@Override
			protected String generalUrl() {
				return ACTION_ATTEND.equals(action) ? WaquAPI.getInstance().ADD_PLAYLIST : WaquAPI.getInstance().DEL_PLAYLIST;
			}
		}.start(Request.Method.POST);
	}
	
	/**
	 * Renames a playlist: blank names are rejected with a toast, and otherwise the dialog stays up
	 * until the reply arrives.
	 */
	public void updatePlName(final Activity context,final String pid,final String playlistName,final PlUpdateActionListener listener){
		if (null == context || StringUtil.isNull(playlistName) ) {
			CommonUtil.showToast(context, "参数错误", Toast.LENGTH_SHORT);
			return;
		}
		final ProgressDialog progressDialog = MProgressDialog.dialog(context, "正在修改趣单名称...");
		new StringRequestWrapper() {
			@Override
			protected void onSuccess(String resultStr) {
				try{
					JSONObject json = new JSONObject(resultStr);
					// A missing or non-boolean "success" field reads as false.
					if(json.optBoolean("success")){
						dismiss(true, "名称修改成功");
					}else{
						// The server's "msg" is shown when present, and the default text
						// otherwise.
						dismiss(false,json.optString("msg","名称修改失败,请重试"));
					}
				}catch(JSONException e){
					dismiss(false, "名称修改失败,请重试");
					LogUtil.e(e);
				}
			}
			
			@Override
			protected void onError(int errorCode, VolleyError error) {
				dismiss(false, "名称修改失败,请重试");
			}
			
			@Override
			protected void onAuthFailure(int errorCode) {
				dismiss(false, "名称修改失败,请重试");
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				PostParams.generalPubParams(params);
				params.put("qdid", pid);
				params.put("name", playlistName);
				return params;
			}
			
			private void dismiss(boolean success,String message){
				// While the Activity is finishing, nothing happens: the dialog is not dismissed,
				// the listener is not called and no toast is shown.
				if(!context.isFinishing()){
					progressDialog.dismiss();
					if(success && null != listener){
						listener.updatePlSuccess();
					}
					CommonUtil.showToast(context, message, Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().USER_UPDATE_PL_NAME;
			}
		}.start(Request.Method.POST);
	}
	/**
	 * Callbacks fired only after the server confirmed the follow or unfollow and the PlayList was
	 * updated.
	 */
	public interface PlActionListener {
		/**
		 * 趣单保存成功
		 * */
		public void keepPlSuccess();

		/**
		 * 删除播放列表成功
		 * */
		public void delPlSuccess();
	}
	
	public interface PlUpdateActionListener {
		/**
		 * 趣单名称更新成功
		 * */
		public void updatePlSuccess();
	}

}
