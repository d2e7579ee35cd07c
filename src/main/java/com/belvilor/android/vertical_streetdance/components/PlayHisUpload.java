/*
 * Sends a fire-and-forget POST recording a video watched within a playlist. It carries the public
 * params plus the playlist id under "qdid" and the video id under "wid".
 */
package com.belvilor.android.vertical_streetdance.components;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

public class PlayHisUpload {

	/**
	 * 上传趣单播放记录到服务器
	 * @param pid 趣单id
	 * @param wid 视频id
	 */
	public void uploadPlHis(final String pid, final String wid) {
		// If either id fails the check, no request is made.
		if(StringUtil.isNull(pid) || StringUtil.isNull(wid)) {
			return;
		}
		new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().RECORD_PL_WATCH_WID;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postParams = new ArrayMap<String, String>();
				// Shared params go in first, so the two ids put after them replace any keys of the
				// same name.
				PostParams.generalPubParams(postParams);
				postParams.put("qdid", pid);
				postParams.put("wid", wid);
				return postParams;
			}

			@Override
			protected void onSuccess(String result) {
				LogUtil.d("-----> Upload playlist connect his result : " + result);
			}

			// Auth failures and errors are ignored and success is only logged, so the caller never
			// learns the outcome.
			@Override
			protected void onAuthFailure(int errorCode) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}
		}.start(Request.Method.POST);
	}
}
