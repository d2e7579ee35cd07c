/*
 * Runs a one-time default follow at launch. sync parses Config.DEFAULT_TOPICIDS into topic and
 * playlist ids and follows them. Success is recorded in two common boolean prefs, so later calls
 * stop retrying. Topic work runs on a new thread, and when no topic follow is due it only resyncs
 * liked topics.
 */
package com.belvilor.android.vertical_streetdance.components;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;

public class AppEmbedSync {

	private static final String HAS_TOPIC_LIKED = "has_topic_liked";
	private static final String HAS_PLAYLIST_LIKED = "has_playlist_liked";

	public static void sync() {
		AppEmbedSync appEmbedSync = new AppEmbedSync();
		// Splits on '|', and a later "tid=" or "pid=" item replaces an earlier one. For example,
		// "tid=12,34|pid=5" gives tids ["tid","12,34"] and pids ["pid","5"], so index 1 holds the
		// id list.
		String[] items = Config.DEFAULT_TOPICIDS.split("[\\|]");
		String[] tids = null, pids = null;
		for(String item : items) {
			if(item.startsWith("tid=")) {
				tids = item.split("=");
			} else if(item.startsWith("pid=")) {
				pids = item.split("=");
			}
		}
		// The configured topics are followed only for a general_video or current-profile topic
		// name. Every other branch calls checkTopic(null), which just resyncs liked topics.
		if (!PrefsUtil.getCommonBooleanPrefs(HAS_TOPIC_LIKED, false) 
				&& !StringUtil.isNull(Config.DEFAULT_TOPICIDS)
				&& !StringUtil.isNull(Config.DEFAULT_TOPICNAME)
				&& (Config.DEFAULT_TOPICNAME.startsWith("general_video") 
					|| Config.DEFAULT_TOPICNAME.startsWith(PrefsUtil.getProfile()))) {
			if(!CommonUtil.isEmpty(tids)) {
				if(!PrefsUtil.getCommonBooleanPrefs(HAS_TOPIC_LIKED, false)) {
					appEmbedSync.checkTopic(tids);
				}
			} else {
				appEmbedSync.checkTopic(null);
			}
		} else {
			appEmbedSync.checkTopic(null);
		}
		
		if(!PrefsUtil.getCommonBooleanPrefs(HAS_PLAYLIST_LIKED, false) && !CommonUtil.isEmpty(pids)) {
			appEmbedSync.checkPlaylist(pids);
		}
	}

	private void checkPlaylist(String[] pids) {
		// The "pid=" item needs a value part. ASCII and full-width commas become ';', so "5,6" is
		// sent as "5;6".
		if(pids.length >= 2)
		PlaylistKeeper.doAction("1", pids[1].replaceAll("[\\,\\，]", ";"), new RequestListener() {
			@Override
			public void onComplete(int code, String result) {
				if(code == 200) {
					PrefsUtil.saveCommonBooleanPrefs(HAS_PLAYLIST_LIKED, true);
					PrefsUtil.saveCommonIntPrefs("playlist_type", 1);
				}
			}
		});
	}

	private void checkTopic(final String[] topics) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (topics == null) {
					TopicKeeper.syncLikeTopics(true);
				} else if (topics.length >= 2) {
					String result = TopicKeeper.doAction(1, topics[1], 0, false);
					PrefsUtil.saveCommonIntPrefs("topic_type", 1);
					// Any non-null result containing the text "true" counts as success; only then
					// are the like flag and the analytics event written.
					boolean succeed = StringUtil.isNotNull(result) && result.contains("true") ? true : false;
					if(succeed) {
						TopicKeeper.syncLikeTopics(true);
						PrefsUtil.saveCommonBooleanPrefs(HAS_TOPIC_LIKED, true);
						Analytics.getInstance().event("llt", "refer:plaunch"
								, "tids:" + Config.DEFAULT_TOPICIDS.replaceAll("[\\,]", "~"));
					}
				}
			}
		}).start();

	}
}
