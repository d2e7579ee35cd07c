/*
 * Records a user liking or unliking a topic in the local topic table, reports it to the server,
 * and reconciles the table with the server in a bulk sync. Like and unlike each run an AsyncTask
 * that writes the topic's liked, status, ver and seq fields locally and posts through doAction
 * only when sync is true. After that they show the toast, log analytics, call the listener and
 * send local broadcasts. syncLikeTopics posts a "cid:status:ver:seq;" list built from the table
 * and saves the topics the server returns. Locally a like sets status 1 and an unlike sets 2; 2 is
 * sent as 0, and a returned 0 is stored as 2.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.RequestService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.content.TopicLikeContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.OnTopicLikedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TopicKeeper {

	/***
	 * 喜欢
	 */
	public static final int ACTION_LIKE = 1;

	/***
	 * 取消喜欢
	 */
	public static final int ACTION_UNLIKE = 0;

	//////////////////// 提交喜欢/取消喜欢话题
	public static String doAction(int action, String cid, int recommtopicsize, boolean activeLike) {
		// Stays null when cid is empty, so no request is made and the caller receives null.
		String result = null;
		if (!TextUtils.isEmpty(cid)) {
			ArrayMap<String, String> maps = new ArrayMap<String, String>();
			maps.put("cid", cid);
			maps.put("action", String.valueOf(action));
			maps.put("recommtopicsize", String.valueOf(recommtopicsize));
			maps.put("activeLike", String.valueOf(activeLike));
			// Adds the shared public parameters before the blocking post; the like and unlike
			// paths call this from doInBackground.
			PostParams.generalPubParams(maps);
			result = RequestService.getInstance().postSync(WaquAPI.getInstance().TOPIC_LIKE,maps);
		}
		return result;
	}

	/***
	 * 喜欢话题
	 * 
	 */
	public static void doLike(final Topic topic, final boolean showTip, String refer, String referCid, final boolean activeLike) {

		// Delegates with sync true and no listener, so the server is always told.
		doLike(topic, showTip, true, null, refer, referCid, activeLike);

	}
	public static void doLike(final Topic topic, final boolean showTip, String refer, final boolean activeLike) {

		doLike(topic, showTip, true, null, refer, "", activeLike);

	}

	/**
	 * Passing sync false skips the server post, so the like is saved locally only; referCid
	 * becomes empty.
	 */
	public static void doLike(final Topic topic, final boolean showTip, final boolean sync, final String refer, final boolean activeLike) {
		doLike(topic, showTip, sync, null, refer, "", activeLike);
	}

	public static void doLike(final Topic topic, final boolean showTip,
			final boolean sync,
			final OnTopicLikedListener feedback, final String refer, final String referCid, final boolean activeLike) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// The caller's Topic instance is changed in place, so it shows the liked state
				// once the task runs.
				topic.liked = true;
				topic.status = 1;
				Topic storedTopic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
				// The version is one past the stored row's, or 1 for an unseen topic; for example,
				// stored ver 3 gives 4. It is sent in the sync list.
				topic.ver = storedTopic == null ? 1 : storedTopic.ver + 1;
				List<Topic> topics = DaoManager.getDao(TopicDao.class).getLikedTopics();
				// Takes the seq of the first topic getLikedTopics returns, minus one; for example,
				// a first seq of 0 gives -1. With no liked topics the seq is 0.
				topic.seq = CommonUtil.isEmpty(topics) ? 0 : topics.get(0).seq - 1;
				DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
				PrefsUtil.saveCommonIntPrefs("topic_type", 2);
				String result = null;
				if (sync) {
					// Asks the server for 5 recommended topics only when a listener is waiting to
					// receive them.
					result = TopicKeeper.doAction(ACTION_LIKE, topic.cid, feedback != null ? 5 : 0, activeLike);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (showTip) {
					CommonUtil.showToast(WaquApplication.getInstance(), R.string.topic_like_success_recomm, Toast.LENGTH_SHORT);
				}
				Analytics.getInstance().event(
						"ltc", 
						"tid:" + topic.cid, 
						"refer:" + refer,
						"ctag:" + topic.ctag,
						"referCid:" + (StringUtil.isNull(referCid) ? "" : referCid));
				if (feedback != null) {
					// result is null when sync was false or cid was empty; a null likeContent
					// reaches the listener as a null recommendation list.
					TopicLikeContent likeContent = JsonUtil.fromJson(result, TopicLikeContent.class);
					feedback.onTopicLiked(topic, likeContent == null ? null : likeContent.recomm_topics);
				}
				// Two broadcasts follow: one for the saved topic and one asking category data to
				// refresh.
				sendTopicChangeBroadCast("action_save_topic");

				Intent intent = new Intent("flag_refresh_category_data");
				LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
			}

		}.execute();
	}


	/***
	 * 取消喜欢话题
	 */
	public static void doUnlike(final Topic topic, final boolean showTip, final String refer) {
		doUnlike(topic, showTip, true, null, refer, "");

	}

	public static void doUnlike(final Topic topic, final boolean showTip,final String refer,
			final String referCid) {
		doUnlike(topic, showTip, true, null, refer, referCid);
	}

	public static void doUnlike(final Topic topic, final boolean showTip,
			final boolean sync, final OnTopicLikedListener feedback,final String refer,
			final String referCid) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				// Runs in onPreExecute on the calling thread, so the unlike is stored and
				// broadcast before the request starts; doLike writes in the background instead.
				topic.liked = false;
				topic.status = 2;
				Topic storedTopic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
				topic.ver = storedTopic == null ? 1 : storedTopic.ver + 1;
				DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
				sendTopicChangeBroadCast("action_delete_topic");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				if (sync) {
					// The response is ignored and the task reports true whether or not the post
					// succeeded.
					doAction(ACTION_UNLIKE, topic.cid, 0, true);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				UserInfo userInfo = null;
				try {
					userInfo = Session.getInstance().getUserInfo();
				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}
				// If getUserInfo threw, userInfo is still null here and is passed on as is.
				String ids = PrefsUtil.getExcludeCids(userInfo);
				if (!TextUtils.isEmpty(ids) && ids.contains(topic.cid)) {
					// Entries are stored as "cid;", so this removes every such occurrence. The
					// contains test above is a plain substring match.
					ids = ids.replace(topic.cid + ";", "");
					PrefsUtil.saveExcludeCids(userInfo, ids);
				}

				if (showTip) {
					CommonUtil.showToast(WaquApplication.getInstance(), R.string.cancel_like_success, Toast.LENGTH_SHORT);
				}

				Analytics.getInstance().event(
						"ultc", 
						"tid:" + topic.cid, 
						"refer:" + refer,
						"referCid:" + (StringUtil.isNull(referCid) ? "" : referCid));
				if (feedback != null) {
					feedback.onCancelLikeTopic();
				}
			}

		}.execute();
	}


	/***
	 * 同步喜欢的话题
	 */
	public synchronized static void syncLikeTopics(boolean showTransport) {
		ArrayMap<String, String> maps = new ArrayMap<String, String>();
		maps.put("list", generalSyncList());
		PostParams.generalPubParams(maps);
		String likedStr = RequestService.getInstance().postSync(WaquAPI.getInstance().TOPIC_SYNC, maps);
		// An empty response, or one with no topics, leaves the local table unchanged.
		if (!TextUtils.isEmpty(likedStr)) {
			TopicContent content = JsonUtil.fromJson(likedStr, TopicContent.class);
			if (null == content || CommonUtil.isEmpty(content.topics)) {
				return ;
			}
			for (Topic topic : content.topics) {
				// The server's 0 maps back to the local unliked status 2, mirroring the encoding
				// in generalSyncList.
				if (topic.status == 0) {
					topic.status = 2;
				}
				LogUtil.d("---------name = " + topic.name +", status = " + topic.status + ",liked = " + topic.liked);
				DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
			}
			// Only when showTransport is set does the sync broadcast the change and keep the raw
			// response under "sync_tran_pl", and only when it carries tranPlaylists.
			if (showTransport) {
				sendTopicChangeBroadCast("action_save_topic");

				//保存同步返回的分享过的歌单数据
				try {
					UserInfo userInfo = Session.getInstance().getUserInfo();
					if(content.tranPlaylists != null && !content.tranPlaylists.isEmpty()){
						PrefsUtil.saveProfileStringPrefs(userInfo, "sync_tran_pl", likedStr);
					}

				} catch (IllegalUserException e) {
					LogUtil.e(e);
				}

			}
		}
	}

	/***
	 * 生成上传的列表
	 * @return
	 */
	private static String generalSyncList() {
		//登录后未同步成功前，将迁移的本地数据保存到topic表中。
		try {
			UserInfo userInfo = Session.getInstance().getUserInfo();
			// Until a sync has succeeded, topics held in prefs are moved into the table. An
			// existing row keeps its ver so the local version does not restart.
			if(!PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status")){
				List<Topic> list = getTopicList(userInfo);
				if(!CommonUtil.isEmpty(list)){
					//已存在的话题沿用表中的ver
					TopicDao dao = DaoManager.getDao(TopicDao.class);
					for(Topic unsyncedTopic : list){
						Topic storedTopic = dao.load(unsyncedTopic.cid);
						if(storedTopic != null){
							unsyncedTopic.ver = storedTopic.ver;
							dao.update(unsyncedTopic);
						}
						else{
							dao.save(unsyncedTopic);
						}
					}

					// The stored topics are deleted only after a non-empty list was migrated, so
					// the move is not repeated.
					PrefsUtil.delSyncData(userInfo, "flag_uid_unsync_topic_data");
				}
			}
		} catch (IllegalUserException e) {
			LogUtil.e(e);
		}

		// Whatever getActionTopics returns makes up the upload list; with no topics an empty
		// string is posted.
		List<Topic> topics = DaoManager.getDao(TopicDao.class).getActionTopics();
		if (CommonUtil.isEmpty(topics)) {
			return "";
		}
		StringBuilder listBuilder = new StringBuilder();
		for (Topic topic : topics) {
			listBuilder.append(topic.cid).append(":");
			// For example, cid "a" with status 2, ver 3 and seq -1 appends "a:0:3:-1;".
			listBuilder.append(topic.status == 2 ? 0 : topic.status).append(":");
			listBuilder.append(topic.ver).append(":");
			listBuilder.append(topic.seq).append(";");
		}
		return listBuilder.toString();
	}

	/**
	 * 获取未同步的话题
	 * 
	 * @param userInfo
	 * @return
	 */
	public static List<Topic> getTopicList(UserInfo userInfo) {
		List<Topic> topicList = new ArrayList<Topic>();
		// Users for which isSidUser is true, and users already synced, get an empty list. A parse
		// failure is logged and also leaves the empty list.
		if (!userInfo.isSidUser() && !PrefsUtil.isSyncSuc(userInfo, "flag_sync_data_status")) {
			try {
				String unsyncedJson = PrefsUtil.getSyncData(userInfo, "flag_uid_unsync_topic_data");
				Type listType = new TypeToken<List<Topic>>(){}.getType(); 
				topicList = JsonUtil.fromJson(unsyncedJson, listType);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return topicList;
	}
	
	public static void sendTopicChangeBroadCast(String action) {
		// Returns without sending when StringUtil.isNull accepts the action, so no Intent is built
		// from it.
		if (StringUtil.isNull(action)) {
			return ;
		}
		Intent intent = new Intent(action);
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);

		
	}
}
