/*
 * Asks the server to sync a logged-in user's data and records the outcome as a per-profile boolean
 * preference. syncServiceData starts a SyncUserInfoAction only when the device is online and the
 * current user is non-null and not a sid user. The private Handler maps the success and fail codes
 * to syncFinish(true) and syncFinish(false).
 */
package com.belvilor.android.vertical_streetdance.sync;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.sync.action.SyncUserInfoAction;

@Deprecated
public class SyncDataForLoginAction {

	/**
	 * Created on the first getInstance call and shared by all callers.
	 */
	private static SyncDataForLoginAction mInstance;

	private SyncDataForLoginAction() {

	}

	public static SyncDataForLoginAction getInstance() {
		if (mInstance == null) {
			mInstance = new SyncDataForLoginAction();
		}
		return mInstance;
	}

	private void syncFinish(boolean success) {
		// The profile is read when the reply arrives, not when the request started.
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (success) {
			// 同步成功，设置标志
			PrefsUtil.saveProfileBooleanPrefs(userInfo,
					"flag_sync_data_result", true);
		} else {
			// 同步失败，清除标志
			PrefsUtil.saveProfileBooleanPrefs(userInfo,
					"flag_sync_data_result", false);
		}
	}
	
	/**
	 * 同步服务端的用户数据
	 */
	public void syncServiceData() {
		// Offline calls return without sending a request or changing the stored flag.
		if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
			return;
		}
		UserInfo userInfo = Session.getInstance().getCurUserInfo();
		if (userInfo != null && !userInfo.isSidUser()) {
			SyncUserInfoAction syncUserInfoAction = new SyncUserInfoAction(mHandler);
			syncUserInfoAction.doAction();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ISyncDataAction.SYNC_USER_DATA_SUCCESS:
				syncFinish(true);
				break;
			case ISyncDataAction.SYNC_USER_DATA_FAIL:
				syncFinish(false);
				break;
			}
		}
	};
}
