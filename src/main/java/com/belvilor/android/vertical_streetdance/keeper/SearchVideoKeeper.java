/*
 * Follows and unfollows a search query on the server. Each method shows a progress dialog and
 * posts the query plus common public parameters through a GsonRequestWrapper, which parses the
 * reply into ResultInfoContent. A private dismiss helper then closes the dialog, shows a toast and
 * notifies the AttendSearchVideoListener. An analytics event is logged as soon as the request
 * starts, with the query placed in the qdid field.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

/**
 * 动作控制类
 */
public class SearchVideoKeeper {
	

	public interface AttendSearchVideoListener {
		/**
		 * 关注成功
		 */
		public void attendSearchVideoSuccess();
		
		/**
		 * 取消关注成功
		 */
		public void cancelSearchVideoSuccess();
	}
	
	/**
	 * Returns without sending a request or logging analytics when the Activity is already
	 * finishing.
	 */
	public void attendSearchVideo(final Activity context,
			final String query,String refer,final AttendSearchVideoListener listener) {
		if (context.isFinishing()) {
			return;
		}
		final ProgressDialog progressDialog = MProgressDialog.dialog(context, "正在关注搜索的视频...");
		new GsonRequestWrapper<ResultInfoContent>() {
			@Override
			protected void onSuccess(ResultInfoContent resultInfo) {
				// A null parse result counts as failure; on an explicit failure the server's msg
				// is preferred over the default text.
				if (null == resultInfo) {
					dismiss(false, "关注失败,请重试");
				} else if(resultInfo.success){
					dismiss(true, "关注成功");
				}
				else{
					dismiss(false,StringUtil.isNull(resultInfo.msg)?"关注失败":resultInfo.msg);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				dismiss(false, "关注失败,请重试");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				dismiss(false, "关注失败,请重试");
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("query", query);
				PostParams.generalPubParams(params);
				return params;
			}
			
			// Everything is skipped while the Activity is finishing, so nothing touches its window
			// or calls back into it.
			private void dismiss(boolean success,String message){
				if(!context.isFinishing()){
					progressDialog.dismiss();
					if(success && null != listener){
						listener.attendSearchVideoSuccess();
					}
					CommonUtil.showToast(context, message, Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().ATTEND_SEARCH_VIDEO;
			}
		}.start(Request.Method.POST, ResultInfoContent.class);
		// Uses the same "lqd" event name as playlist follows in PlaylistKeeper, with the query in
		// place of a playlist id.
		Analytics.getInstance().event("lqd","qdid:" + query, "refer:" + refer);
	}
	

	/**
	 * Mirrors attendSearchVideo against the cancel endpoint and reports success through
	 * cancelSearchVideoSuccess.
	 */
	public void cancelAttendSearchVideo(final Activity context,
			final String query,String refer,final AttendSearchVideoListener listener) {
		if (context.isFinishing()) {
			return;
		}
		final ProgressDialog progressDialog = MProgressDialog.dialog(context, "正在取消关注搜索的视频...");
		new GsonRequestWrapper<ResultInfoContent>() {
			@Override
			protected void onSuccess(ResultInfoContent resultInfo) {
				if (null == resultInfo) {
					dismiss(false, "取消关注失败,请重试");
				} else if(resultInfo.success){
					dismiss(true, "取消关注成功");
				}
				else{
					// The fallback text here includes the retry hint, unlike the follow path.
					dismiss(false,StringUtil.isNull(resultInfo.msg)?"取消关注失败,请重试":resultInfo.msg);
				}
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
				dismiss(false, "取消关注失败,请重试");
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				dismiss(false, "取消关注失败,请重试");
			}
			
			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> params = new ArrayMap<String, String>();
				params.put("query", query);
				PostParams.generalPubParams(params);
				return params;
			}
			
			// Same rule as the follow path: all effects are skipped while the Activity is
			// finishing.
			private void dismiss(boolean success,String message){
				if(!context.isFinishing()){
					progressDialog.dismiss();
					if(success && null != listener){
						listener.cancelSearchVideoSuccess();
					}
					CommonUtil.showToast(context, message, Toast.LENGTH_SHORT);
				}
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().CANCEL_SEARCH_VIDEO;
			}
		}.start(Request.Method.POST, ResultInfoContent.class);
		// Logged with the "ulqd" name shared with playlist unfollows, right after the request
		// starts.
		Analytics.getInstance().event("ulqd","qdid:" + query, "refer:" + refer);
	}
}
