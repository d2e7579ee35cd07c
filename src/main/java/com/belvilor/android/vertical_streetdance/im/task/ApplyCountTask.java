/*
 * Fetches the friend-application count with one GET request. On a non-null response it stores the
 * count and price in shared preferences, sends a local change broadcast, then notifies the
 * optional listener. Construct it with the flag and listener, then call start; the flag is sent as
 * the onlyApplyCount query parameter. Errors and auth failures are swallowed, so the listener is
 * not called for them.
 */
package com.belvilor.android.vertical_streetdance.im.task;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.ImPrivateMsgContent;

/**
 * 请求好友申请数信息
 * 
 * 
 */
public class ApplyCountTask {

	private boolean mOnlyApplyCount;
	private OnApplyCountFinishListener mListener;

	public ApplyCountTask(boolean onlyApplyCount, OnApplyCountFinishListener listener) {
		this.mOnlyApplyCount = onlyApplyCount;
		this.mListener = listener;
	}

	public void start() {
		new GsonRequestWrapper<ImPrivateMsgContent>() {

			@Override
			protected void onSuccess(ImPrivateMsgContent response) {
				if (response != null) {
					// Preferences are written before the broadcast goes out, so receivers that
					// read sp_apply_count on that broadcast see the new value.
					PrefsUtil.saveCommonIntPrefs("sp_apply_count", response.applyCount);
					PrefsUtil.saveCommonIntPrefs("sp_apply_price", response.wadiamond);
					// The broadcast goes through LocalBroadcastManager, so only receivers
					// registered inside this app process get it.
					LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_apply_count_change"));

					if (mListener != null) {
						mListener.onApplyCountFinish(response);
					}
				}
			}

			@Override
			protected String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				builder.append("onlyApplyCount", mOnlyApplyCount ? "true" : "false");
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().PRIVATE_MSG_URL);
			}

			@Override
			protected void onError(int errorCode, VolleyError error) {
			}

			@Override
			protected void onAuthFailure(int errorCode) {
			}

		}.start(ImPrivateMsgContent.class);
	}

	public interface OnApplyCountFinishListener {

		void onApplyCountFinish(ImPrivateMsgContent privateMsg);
	}
}
