/*
 * Uploads up to 50 local watch-history records for the current non-sid user and reports the
 * outcome through the shared Handler. doAction loads the records and either posts HISTORY_SYNC_NO
 * for an empty list or starts a POST. getPostParams then serializes the records through getWids.
 * On failure, the records are saved as JSON under a per-profile key and HISTORY_SYNC_FAIL is
 * posted with the status. On success, HISTORY_SYNC_SUCCESS is posted and that saved data is
 * deleted.
 */
package com.belvilor.android.vertical_streetdance.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.sync.ISyncDataAction;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

import java.util.List;

public class SyncHisVideoAction extends AbstractSyncAction {
	/**
	 * Filled by doAction. getWids and sendErrorMsg read it, so doAction must run first.
	 */
	private List<HisVideo> mHisVideos;

	public SyncHisVideoAction(Handler handler) {
		super(handler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().USER_SYNC_PLAY_HISTORY;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// If building fails, the exception is logged and the partly filled map is still sent.
		try {
			params.put("videoArray", getWids());
			params.put("isLogin", "true");
			PostParams.generalPubParams(params);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return params;
	}

	/**
	 * Records are joined by ";" and fields by ":" in the order wid, playlist, topic cid, msec,
	 * update time. Example: (a, no playlist, cid c, 1200, 99) and (b, p, no topic, 0, 100) give
	 * "a::c:1200:99;b:p::0:100".
	 */
	private String getWids() {
		StringBuilder widBuilder = new StringBuilder();
		int size = mHisVideos.size();
		HisVideo hisVideo;
		for (int i = 0; i < size; i++) {
			hisVideo = mHisVideos.get(i);
			if (i != 0) {
				widBuilder.append(";");
			}
			widBuilder.append(hisVideo.wid).append(":");
			widBuilder.append(StringUtil.isNull(hisVideo.playlist) ? "" : hisVideo.playlist).append(":");
			widBuilder.append(hisVideo.getTopic() == null || StringUtil.isNull(hisVideo.getTopic().cid) ? "" : hisVideo.getTopic().cid).append(":");
			widBuilder.append(hisVideo.msec).append(":");
			widBuilder.append(hisVideo.getUpdateTime());
		}
		WriteLog2SDUtil.append("-----> connect history : " + widBuilder.toString());
		return widBuilder.toString();
	}

	@Override
	protected void onAuthFailure(int status) {
		sendErrorMsg(status);
		WriteLog2SDUtil.append("-----> history sync onAuthFailure(), status = " + status);
	}

	@Override
	protected void onError(int status, VolleyError error) {
		sendErrorMsg(status);
		WriteLog2SDUtil.append("-----> history sync onError(), status = " + status + ", error  = " + error);
	}

	/**
	 * Keeps the unsent records under the profile's key before telling the Handler about the
	 * failure.
	 */
	private void sendErrorMsg(int status) {
		// http请求错误
		PrefsUtil.saveSyncData(userInfo, "flag_uid_unsync_his_data", JsonUtil.toJson(mHisVideos));
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(ISyncDataAction.HISTORY_SYNC_FAIL, status));
		}
	}

	@Override
	protected void onSuccess(String result) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ISyncDataAction.HISTORY_SYNC_SUCCESS);
			// The saved data is deleted only inside this branch, so with a null handler it stays.
			PrefsUtil.delSyncData(userInfo, "flag_uid_unsync_his_data");
		}
	}

	@Override
	public void doAction() {
		try {
			// For a sid user nothing is sent and no message is posted, so a waiting SyncDataAction
			// never sees the history part finish.
			if (!userInfo.isSidUser()) {
				// At most 50 records are read per run.
				mHisVideos = DaoManager.getDao(HisVideoDao.class).getVideos(50);
				WriteLog2SDUtil.append("------> current sync profile = " + userInfo.profile + ",history size = " + (CommonUtil.isEmpty(mHisVideos) ? "0" : mHisVideos.size()));
				if (CommonUtil.isEmpty(mHisVideos)) {
					mHandler.sendEmptyMessage(ISyncDataAction.HISTORY_SYNC_NO);
				} else {
					start(Request.Method.POST);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
