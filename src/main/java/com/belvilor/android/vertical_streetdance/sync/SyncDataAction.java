/*
 * Runs the topic upload and the watch-history upload side by side and merges their outcomes
 * through one private Handler. syncLocalData clears the success flags and starts both actions.
 * Each result message writes a code into its result slot, marks that part done, and calls
 * callBack, then syncSuccess on non-failure. callBack acts only once both parts have reported: it
 * notifies the caller, sends analytics and resets the accumulators. syncSuccess stores the sync
 * flag only when both parts succeeded or had nothing to upload. All state lives on the single
 * shared instance and carries over between runs.
 */
package com.belvilor.android.vertical_streetdance.sync;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.sync.action.SyncHisVideoAction;
import com.belvilor.android.vertical_streetdance.sync.action.UploadTopicAction;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

/**
 * 同步本地数据
 */
public class SyncDataAction {

	/**
	 * Created on the first getInstance call. Every caller shares its flags and accumulators.
	 */
	private static SyncDataAction mInstance;

	private Handler mCallBackHandler;

	/**
	 * Set when a part reports any outcome, including failure. callBack clears both once both are
	 * true.
	 */
	private boolean isTopicSync;
	private boolean isHisVideoSync;

	/**
	 * Set only on success or no-data. syncSuccess needs both to be true before it records the
	 * flag.
	 */
	private boolean isTopicSyncSuc;
	private boolean isHisVideoSyncSuc;

	/**
	 * Slot 0 is topic, slot 1 is history: "1" means success, "0" failure, "2" nothing to upload.
	 */
	private String[] result = new String[2];
	/**
	 * Collects one "module#obj;" entry per failed part, for example "topic#500;".
	 */
	private StringBuilder errorResult = new StringBuilder();

	private long startTime; // 同步开始的时间戳

	private SyncDataAction() {
	}

	public static SyncDataAction getInstance() {
		if (mInstance == null) {
			mInstance = new SyncDataAction();
		}
		return mInstance;
	}

	/**
	 * 操作完成
	 */
	private void callBack() {
		// If topic reports first, nothing happens here until history also reports, in either
		// order.
		if (isTopicSync && isHisVideoSync) {// 全部更新
			isHisVideoSync = false;
			isTopicSync = false;

			if (mCallBackHandler != null) {
				// Sent once both parts finish, even if one or both failed. Failures show only in
				// analytics and in the sync flag.
				mCallBackHandler.sendEmptyMessage(ISyncDataAction.SYNC_DATA_SUCCESS);
			}
			UserInfo userInfo = Session.getInstance().getCurUserInfo();
			if (userInfo != null) {
				analyticsSysResult(System.currentTimeMillis() - startTime, userInfo.profile);
			}

			// The reset must follow analyticsSysResult, which reads both fields, so the next run
			// starts empty.
			result = new String[2];
			errorResult = new StringBuilder();

			WriteLog2SDUtil.writeLog();
		}
	}

	/**
	 * 同步成功, 设置标志
	 */
	private void syncSuccess() {
		// Example: topic succeeds and history fails. isHisVideoSyncSuc stays false, so no flag is
		// written, and isTopicSyncSuc stays true until syncLocalData clears it.
		if (isHisVideoSyncSuc && isTopicSyncSuc) {
			isTopicSyncSuc = false;
			isHisVideoSyncSuc = false;

			// 同步成功
			UserInfo curUserInfo = Session.getInstance().getCurUserInfo();
			if (curUserInfo != null) {
				PrefsUtil.setSyncFlag(curUserInfo, "flag_sync_data_status", true);
				LogUtil.d("-----> syncSuccess(), curUserInfo.profile : " + curUserInfo.profile);
			}
		}
	}

	/**
	 * 同步本地的数据：话题，播放历史
	 */
	public void syncLocalData(Handler callBack) {
		// With no network this returns without posting anything, so the callback Handler is never
		// told.
		if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
			return;
		}
		WriteLog2SDUtil.append("-----> start sync data");
		startTime = System.currentTimeMillis();
		// Stops a success left over from an earlier, partly failed run from pairing with this
		// run's results.
		isTopicSyncSuc = false;
		isHisVideoSyncSuc = false;

		mCallBackHandler = callBack;
		// Both requests run at the same time, and their messages reach mHandler in any order.
		SyncHisVideoAction syncHisVideoAction = new SyncHisVideoAction(mHandler);
		syncHisVideoAction.doAction();
		UploadTopicAction uploadTopicAction = new UploadTopicAction(mHandler);
		uploadTopicAction.doAction();
	}

	private void cacheErrorMsg(String module, Message msg) {
		// msg.obj holds the HTTP status that the actions pass to obtainMessage.
		errorResult.append(module).append("#").append(msg.obj).append(";");
	}

	/**
	 * 统计
	 */
	private void analyticsSysResult(long cost, String profile) {
		String sr = "";
		// Example: topic succeeded and history failed, so result ["1","0"] gives "10".
		for (String str : result) {
			sr += str;
		}

		String fInfo = StringUtil.isNull(errorResult.toString()) ? "" : errorResult.toString();
		Analytics.getInstance().event("lginsr", "sr:" + sr, "sc:" + cost, "spro:" + profile, "finfo:" + fInfo);

		// Any logged failure clears the stored sync flag. When both parts succeed, syncSuccess
		// runs right after callBack and sets it to true.
		if (StringUtil.isNotNull(errorResult.toString())) {
			PrefsUtil.setSyncFlag(Session.getInstance().getCurUserInfo(), "flag_sync_data_status", false);
		}
	}

	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// callBack runs before syncSuccess. On the last message to arrive, the caller is
			// notified first and the flag is written second.
			case ISyncDataAction.TOPIC_SYNC_SUCCESS:
				result[0] = "1";
				isTopicSync = true;
				isTopicSyncSuc = true;
				callBack();
				syncSuccess();
				break;
			case ISyncDataAction.HISTORY_SYNC_SUCCESS:
				result[1] = "1";
				isHisVideoSync = true;
				isHisVideoSyncSuc = true;
				callBack();
				syncSuccess();
				break;
			case ISyncDataAction.TOPIC_SYNC_FAIL:
				result[0] = "0";
				isTopicSync = true;
				cacheErrorMsg("topic", msg);
				callBack();
				break;
			case ISyncDataAction.HISTORY_SYNC_FAIL:
				result[1] = "0";
				isHisVideoSync = true;
				cacheErrorMsg("his", msg);
				callBack();
				break;
			case ISyncDataAction.TOPIC_SYNC_NO:
				result[0] = "2";
				isTopicSync = true;
				isTopicSyncSuc = true;
				callBack();
				syncSuccess();
				break;
			case ISyncDataAction.HISTORY_SYNC_NO:
				result[1] = "2";
				isHisVideoSync = true;
				isHisVideoSyncSuc = true;
				callBack();
				syncSuccess();
				break;
			}
		}
	};
}
