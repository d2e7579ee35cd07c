/*
 * Wraps three POST calls for live-stream voice and chat: donateVoiceGift starts a paid voice send,
 * endVoiceGift closes it, and reportChat uploads chat text. Each method builds its own anonymous
 * request wrapper, fills the common post parameters plus the stream id lsid, and starts it at
 * once. The methods share no fields. Only donateVoiceGift reports back, through
 * DonateVoiceListener; the other two ignore the result.
 */
package com.belvilor.android.vertical_streetdance.im.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.components.SimpleGsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.ImVoiceContent;

public class VoiceTask {
	/**
	 * 发送语音
	 */
	public void donateVoiceGift(final long secondTime, final String lsid, final DonateVoiceListener donateVoiceListener) {
		new GsonRequestWrapper<ImVoiceContent>() {

			@Override
			protected void onSuccess(ImVoiceContent info) {
				// Success needs all three: a non-null body, a true success flag and an imMsg. For
				// example, success=true with imMsg null still counts as a failure and shows
				// info.msg.
				if (info != null && info.success && info.imMsg != null) {
					if (donateVoiceListener != null) {
						donateVoiceListener.donateSucess(info);
					}
				} else {
					// A null body shows the fixed failure text; otherwise the server's msg is
					// shown.
					CommonUtil.showToast(info == null ? "语音发送失败!蛙钻已退回" : info.msg);
					if (donateVoiceListener != null) {
						donateVoiceListener.donateFail();
					}
				}
			}

			// Network errors and auth failures take the same path as a rejected response: the
			// fixed toast, then donateFail.
			@Override
			protected void onError(int errorCode, VolleyError error) {
				CommonUtil.showToast("语音发送失败!蛙钻已退回");
				if (donateVoiceListener != null) {
					donateVoiceListener.donateFail();
				}
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_DONATE_VOICE;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// Starts from the common parameter map and adds lsid plus the duration as a
				// decimal string, so 15 seconds is sent as "15".
				ArrayMap<String, String> postParams = PostParams.getPostParams();
				postParams.put("lsid", lsid);
				postParams.put("voiceSeconds", String.valueOf(secondTime));
				return postParams;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
				CommonUtil.showToast("语音发送失败!蛙钻已退回");
				if (donateVoiceListener != null) {
					donateVoiceListener.donateFail();
				}
			}

		}.start(Request.Method.POST, ImVoiceContent.class);
	}

	public interface DonateVoiceListener {
		void donateSucess(ImVoiceContent imVoiceContent);

		void donateFail();
	}

	/**
	 * 结束语音发送
	 */
	public void endVoiceGift(final String voiceId, final String lsid) {
		new SimpleGsonRequestWrapper<ImVoiceContent>() {

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postParams = PostParams.getPostParams();
				// Nulls become empty strings here, while donateVoiceGift and reportChat put their
				// values in as given.
				postParams.put("voiceId", voiceId == null ? "" : voiceId);
				postParams.put("lsid", lsid == null ? "" : lsid);
				return postParams;
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_END_DONATE_VOICE;
			}
		}.start(Request.Method.POST, ImVoiceContent.class);
	}

	/**
	 * 上传聊天数据
	 */
	public void reportChat(final String lsid, final String content) {
		// The success, error and auth-failure callbacks all do nothing, so the caller never learns
		// the outcome.
		new StringRequestWrapper() {

			@Override
			protected void onSuccess(String info) {
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}

			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().LIVE_RECORD_CHAT;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				ArrayMap<String, String> postParams = PostParams.getPostParams();
				postParams.put("lsid", lsid);
				postParams.put("content", content);
				return postParams;
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}

		}.start(Request.Method.POST);
	}
}
