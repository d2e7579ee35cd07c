/*
 * Holds the service's topic tab list and builds two fixed navigation tabs locally: follow with cid
 * "3" and recommend with cid "2".
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class SnapNaviTopicContent extends DataContent{
	/**
	 * 关注
	 */
	public static final String TYPE_NAVI_FOLLOW = "3";
	/**
	 * 推荐
	 */
	public static final String TYPE_NAVI_RCOMM = "2";
	
	@Expose
	public boolean success;
	@Expose
	public List<Topic> topicTabs;
	
	
	/**
	 * 关注
	 */
	public static Topic getFollowTopic(){
		// Each call returns a fresh Topic, so a caller may change it without affecting other tabs.
		// These cids are separate from TopicContent's, where "3" means recommend.
		Topic tab = new Topic();
		tab.cid = TYPE_NAVI_FOLLOW;
		tab.name = "关注";
		return tab;
	}
	/**
	 * 推荐
	 */
	public static Topic getRecommTopic(){
		Topic tab = new Topic();
		tab.cid = TYPE_NAVI_RCOMM;
		tab.name = "推荐";
		return tab;
	}
}
