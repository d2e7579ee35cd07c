/*
 * A snap parsed from the server (the @Expose fields) or a draft built on the device (the
 * unannotated fields). getTopic resolves the first topic from whichever source is filled: the
 * parsed topic list, then the server's topicids, then the draft's comma-separated cid, with the
 * last two looked up through DaoManager. getTopicCids and getPlayUrl only read fields and make no
 * store calls.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 趣点 (snap): a short clip cut from a video or an uploaded file. Drafts the user keeps are
 * stored in the snap table, keyed by qudianId.
 */
public class Snap implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    @Expose
    public String qudianId;

    @Expose
    public String title;

    @Expose
    public String imgUrl;

    /** Placeholder color of the picture, without "#". */
    @Expose
    public String imgColor;

    @Expose
    public String uid;

    @Expose
    public Anchor userInfo;

    @Expose
    public int width;

    @Expose
    public int height;

    /** Length in seconds. */
    @Expose
    public long duration;

    @Expose
    public long created;

    @Expose
    public int watchNum;

    @Expose
    public int favNum;

    @Expose
    public int commentCount;

    @Expose
    public int upvoteNum;

    @Expose
    public boolean isUpvoted;

    @Expose
    public PlayUrl playUrl;

    @Expose
    public String ctag;

    /**
     * Topic ids without topic objects; getTopic uses them only when topics is empty.
     */
    @Expose
    public String[] topicids;

    @Expose
    public List<Topic> topics;

    /** width*height */
    public String videoSize;

    /** wid of the video the clip was cut from. */
    public String sourceVideo;

    /** "video" or "upload". */
    public String sourceType;

    /** The clip file on this device. */
    public String localPath;

    /** The source file, or its uploaded id. */
    public String url;

    /** Comma-separated topic ids of a draft. */
    public String cid;

    /** Start and end of the clip in the source, in milliseconds. */
    public long startTime;

    public long endTime;

    public long sequenceId;

    public String stationUrl;

    public String musicId;

    public String characters;

    public String expressIds;

    public String arIds;

    public Snap() {
    }

    public Snap(String qudianId) {
        this.qudianId = qudianId;
    }

    /**
     * The first topic: from topics, else the first id of topicids or cid looked up in the store.
     */
    public Topic getTopic() {
        // Parsed topic objects win; when they exist, the store is never queried.
        if (!CommonUtil.isEmpty(topics)) {
            return topics.get(0);
        }
        // topicids takes priority over the draft's cid string when both are set.
        String[] cids = topicids;
        // With neither topics nor topicids, a null cid means the snap has no topic.
        if (CommonUtil.isEmpty(cids)) {
            if (StringUtil.isNull(cid)) {
                return null;
            }
            // For example, cid "12,34" gives ["12","34"], so topic "12" is loaded.
            cids = cid.split(",");
        }
        // Only the first id is used, and load returns whatever the TopicDao holds for it, which
        // may be null.
        return DaoManager.getDao(TopicDao.class).load(cids[0]);
    }

    /** The cids of topics joined with ",", or "" when there is none. */
    public String getTopicCids() {
        // Reads only topics; topicids and cid are ignored, so a draft with only cid yields no ids
        // here.
        List<String> cids = new ArrayList<String>();
        if (topics != null) {
            for (Topic topic : topics) {
                // Each topic's cid is added as it is, so a topic with a null cid still adds an
                // entry.
                cids.add(topic.cid);
            }
        }
        // For example, topics with cids "a" and "b" give "a,b".
        return StringUtil.join(cids, ",");
    }

    public String getPlayUrl() {
        // Null when the snap has no playUrl object.
        return playUrl == null ? null : playUrl.url;
    }
}
