/*
 * Uploads the ids of the topics the current non-sid user liked, as one comma-separated list, and
 * reports through the shared Handler. doAction loads the liked topics and either posts
 * TOPIC_SYNC_NO for an empty list or starts a POST. On failure, the list is saved as JSON under a
 * per-profile key and TOPIC_SYNC_FAIL is posted with the status. On success, TOPIC_SYNC_SUCCESS is
 * posted and the saved list is deleted.
 */
package com.belvilor.android.vertical_streetdance.sync.action;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.sync.ISyncDataAction;
import com.belvilor.android.vertical_streetdance.utils.WriteLog2SDUtil;

import java.util.List;

public class UploadTopicAction extends AbstractSyncAction {
	/**
	 * Filled by doAction. Both the parameter builder and sendErrorMsg read it, so doAction must
	 * run first.
	 */
	private List<Topic> mTopicList;

	public UploadTopicAction(Handler handler) {
		super(handler);
	}

	@Override
	protected String generalUrl() {
		return WaquAPI.getInstance().TOPIC_UPLOAD;
	}

	@Override
	protected ArrayMap<String, String> getPostParams() {
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		// If building fails, the exception is logged and the partly filled map is still sent.
		try {
			params.put("list", generalSyncList());
			PostParams.generalPubParams(params);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return params;
	}

	/**
	 * Example: topics with cids 3, 7 and 12 give "3,7,12". An empty list never gets here, because
	 * doAction posts TOPIC_SYNC_NO instead.
	 */
	private String generalSyncList() {
		StringBuilder topicStr = new StringBuilder();
		int size = mTopicList.size();
		Topic topic;
		for (int i = 0; i < size; i++) {
			topic = mTopicList.get(i);
			if (i != 0) {
				topicStr.append(",");
			}
			topicStr.append(topic.cid);
		}
		return topicStr.toString();
	}

	@Override
	protected void onAuthFailure(int status) {
		sendErrorMsg(status);
		WriteLog2SDUtil.append("-----> topic sync onAuthFailure(), status = " + status);
	}

	@Override
	protected void onError(int status, VolleyError error) {
		sendErrorMsg(status);
		WriteLog2SDUtil.append("-----> topic sync onError(), status = " + status + ", error  = " + error);
	}

	/**
	 * Keeps the unsent topics under the profile's key before telling the Handler about the
	 * failure.
	 */
	private void sendErrorMsg(int status) {
		// http请求错误
		PrefsUtil.saveSyncData(userInfo, "flag_uid_unsync_topic_data", JsonUtil.toJson(mTopicList));
		if (mHandler != null) {
			mHandler.sendMessage(mHandler.obtainMessage(ISyncDataAction.TOPIC_SYNC_FAIL, status));
		}
	}

	@Override
	protected void onSuccess(String result) {
		if (mHandler != null) {
			WriteLog2SDUtil.append("-----> topic sync onSuccess(), response = " + result);
			mHandler.sendEmptyMessage(ISyncDataAction.TOPIC_SYNC_SUCCESS);
			// The saved list is deleted only inside this branch, so with a null handler it stays.
			PrefsUtil.delSyncData(userInfo, "flag_uid_unsync_topic_data");
		}
	}

	@Override
	public void doAction() {
		try {
			// For a sid user nothing is sent and no message is posted, so a waiting SyncDataAction
			// never sees the topic part finish.
			if (!userInfo.isSidUser()) {
				mTopicList = DaoManager.getDao(TopicDao.class).getLikedTopics();
				WriteLog2SDUtil.append("------> current sync profile = " + userInfo.profile + ",topic size = " + mTopicList.size());
				if (CommonUtil.isEmpty(mTopicList)) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(ISyncDataAction.TOPIC_SYNC_NO);
					}
				} else {
					start(Request.Method.POST);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
}
