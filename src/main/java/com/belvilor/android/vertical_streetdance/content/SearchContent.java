/*
 * Search result page with total, last_pos, the sr cards, the corrects strings and topics;
 * getFilterTopicList returns the topics named by topictabs.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchContent extends AdDataContent {

	@Expose
	public int total;

	@Expose
	public int last_pos;

	@Expose
	public List<CardContent.Card> sr;

	@Expose
	public ArrayList<String> corrects;

	@Expose
	public ArrayList<Topic> topics;

    @Expose
    public ArrayList<String> topictabs;

    /**
     * When topictabs is empty, as CommonUtil.isEmpty judges it, returns the topics list itself,
     * not a copy, and this may be null. Otherwise it runs one TopicDao query per tab cid in tab
     * order, drops tabs with no match, and ignores topics: tabs [a, b, c] with no stored b give
     * [topicA, topicC].
     */
    public List<Topic> getFilterTopicList(){
        List<Topic> filterTopicList;
        if (CommonUtil.isEmpty(topictabs)){
            filterTopicList = topics;

        }else{
            filterTopicList = new ArrayList<>();
            for (int i = 0, length = topictabs.size(); i < length; i++) {
                Topic topic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topictabs.get(i));
                if (topic != null){
                    filterTopicList.add(topic);
                }
            }


        }
        return filterTopicList;
    }

}
