/*
 * Topic list responses, plus fixed local topic cids "1" to "6" and their display names.
 * getTopicByType pairs a cid with its name, and isInValidTopic screens out incomplete Topic
 * objects.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 频道内容
 */
public class TopicContent extends DataContent{

	/**
	 * 全部
	 */
	public static final String ALL_TOPIC_CID = "1";
	/**
	 * 喜欢
	 */
	public static final String LIKE_TOPIC_CID = "2";
	/**
	 * 推荐
	 */
	public static final String RECOMM_TOPIC_CID = "3";
    /**
     * 添加
     */
    public static final String ADD_TOPIC_CID = "4";
	/**
	 * 我的
	 */
	public static final String MYSELF_TOPIC_CID = "5";
	/**
	 * 精选
	 */
	public static final String SUB_TOPIC_CID = "6";

    public static final String BEAUTY = "5350fdaae8912573de7d5177";

	public static final String ALL_TOPIC_NAME = "全部";
	public static final String LIKE_TOPIC_NAME = "喜欢";
	public static final String RECOMM_TOPIC_NAME = "推荐";
    public static final String ADD_TOPIC_NAME = "添加";
    public static final String MYSELF_TOPIC_NAME = "我的";
    public static final String SUB_TOPIC_NAME = "精选";

	public static final String ACTION_SAVE_TOPIC = "action_save_topic";
	public static final String ACTION_DELETE_TOPIC = "action_delete_topic";
	
	@Expose
	public List<Topic> dataList;
	@Expose
	public int last_pos;
    @Expose
    public String title;
    @Expose
    public List<Topic> topics;

    @Expose 
    public List<Topic> childrenTopics;

    /**
     * The JSON key transQudan is mapped onto tranPlaylists through SerializedName, so renaming the
     * field does not change the wire name. Each map key holds a list of PlayList.
     */
    @Expose
    @SerializedName("transQudan")
    public Map<String, List<PlayList>> tranPlaylists;
	
	/**
	 * 根据频道类型，显示对应名称
	 */
	public static Topic getTopicByType(String cid){
		// Name starts as ALL_TOPIC_NAME, so cid "1" and any unlisted cid both get "全部"; e.g. "9"
		// yields a Topic named "全部" with cid "9". cid must be non-null, since cid.equals would
		// throw NullPointerException.
		String name = ALL_TOPIC_NAME;
		if(cid.equals(LIKE_TOPIC_CID)){
			name = LIKE_TOPIC_NAME;
		}else if(cid.equals(RECOMM_TOPIC_CID)){
			name = RECOMM_TOPIC_NAME;
		}else if(cid.equals(ADD_TOPIC_CID)){
			name = ADD_TOPIC_NAME;
		}else if(cid.equals(MYSELF_TOPIC_CID)){
			name = MYSELF_TOPIC_NAME;
		}else if(cid.equals(SUB_TOPIC_CID)){
			name = SUB_TOPIC_NAME;
		}
		// A new Topic is built on each call, with only name and cid set.
		Topic topic = new Topic();
		topic.name = name;
		topic.cid = cid;
		return topic;
	}

	public static boolean isInValidTopic(Topic info){
		// True when the topic is null or StringUtil.isNull flags its cid or name. The null check
		// comes first, so the field reads never see a null topic.
		return info == null || StringUtil.isNull(info.cid) || StringUtil.isNull(info.name);
	}
}
