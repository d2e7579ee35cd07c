/*
 * Holds one article as parsed by Gson from its @Expose fields, plus two lazily filled values: the
 * topic loaded from the local TopicDao and the first picture URL. equals and hashCode both rest on
 * articleId alone, so two instances with the same id count as the same article.
 */
package com.belvilor.android.vertical_streetdance.article.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String articleId;
    @Expose
    public String title;
    @Expose
    public String content;
    @Expose
    public long createTime;
    @Expose
    public long updateTime;
    @Expose
    public int commentCount;
    @Expose
    public int favCount;
    @Expose
    public List<String> topicids;
    @Expose
    public List<String> pics;
    @Expose
    public boolean isFav;
    @Expose
    public String ctag;
    @Expose
    public String author;
    @Expose
    public int upvoteNum;
    @Expose
    public int watchCount;
    @Expose
    public boolean isUpvoted;

    /**
     * Not exposed to Gson; getTopic fills it from the database.
     */
    public Topic topic;

    /**
     * Cache for getFirstPic, also not exposed to Gson.
     */
    private String imageUrl;

    public Topic getTopic() {
        // Only the first id in topicids is looked up; with no ids the field stays null and every
        // later call checks again.
        if(topic == null){
            List<String> cids = topicids;
            if(!CommonUtil.isEmpty(cids)){
                topic = DaoManager.getDao(TopicDao.class).load(cids.get(0));
            }
        }
        return topic;
    }

    public String getFirstPic(){
        // Takes the first entry of pics, and an empty string when pics has no entries.
        if(StringUtil.isNull(imageUrl)){
            imageUrl = "";
            if(!CommonUtil.isEmpty(pics)){
                imageUrl = pics.get(0);
            }
        }
        return imageUrl;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        // When StringUtil.isNull holds for the id, the result is 31*17+0 = 527, so all such
        // articles share one hash value.
        result = prime * result + (StringUtil.isNull(articleId)?0:articleId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if(obj instanceof Article){
            // A null articleId equals only another null articleId, as hashCode allows a null id.
            if(articleId == null ? ((Article)obj).articleId == null : articleId.equals(((Article)obj).articleId)){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
}
