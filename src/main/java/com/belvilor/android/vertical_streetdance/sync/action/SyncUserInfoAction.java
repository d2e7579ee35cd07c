/*
 * Sends a POST with the common parameters to the user-data sync URL. It reports
 * SYNC_USER_DATA_SUCCESS, or SYNC_USER_DATA_FAIL with the HTTP status as obj, and logs each
 * outcome with the profile.
 */
package com.belvilor.android.vertical_streetdance.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

/**
 * 用户登录后 同步数据生成结果返回
 */
public class SyncUserInfoAction extends AbstractSyncAction {

	public SyncUserInfoAction(Handler handler) {
		super(handler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().SYNC_USER_DATA_URL;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		return PostParams.getPostParams();
	}

	@Override
	protected void onAuthFailure(int status) {
		sendErrorMsg(status);
	}

	@Override
	protected void onError(int status, VolleyError error) {
		sendErrorMsg(status);
	}

	private void sendErrorMsg(int status) {
		// Reads userInfo.profile, so it assumes the constructor found a session user.
		WriteLog2SDUtil.append("-----> sync user data fail ,status = " + status + " profile = " + userInfo.profile);
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(SYNC_USER_DATA_FAIL, status));
		}
	}

	@Override
	protected void onSuccess(String result) {
		// Nothing is logged or posted without a handler.
		if (mHandler != null) {
			WriteLog2SDUtil.append("-----> sync user data onSuccess(), profile = " + userInfo.profile);
			mHandler.sendEmptyMessage(SYNC_USER_DATA_SUCCESS);
		}
	}

	@Override
	public void doAction() {
		// This action does no sid-user check itself. SyncDataForLoginAction checks before creating
		// it.
		start(Request.Method.POST);
	}
}
