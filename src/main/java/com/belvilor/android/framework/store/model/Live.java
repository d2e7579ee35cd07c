/*
 * Holds one live room that Gson fills, with stream addresses, host, play list, guardianship and
 * totals. The push settings (publishUrl, fps, bit rate, hardware encoding) and
 * showFirstRechargeDialog have no @Expose and are set by client code. getTopic loads the topic for
 * cid through the DAO layer once and keeps it in the topic field. Hashing is identity-based, and
 * PullStream groups the three pull address formats.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;

import java.io.Serializable;
import java.util.List;

/**
 * 直播
 */
public class Live implements Serializable {
    /**
     * Values meant for the source field. Nothing in this class checks that source matches one of
     * them.
     */
    public final static String SOURCE_WS = "ws";
    public final static String SOURCE_TENCENT = "tencent";
    @Expose
    public long createTime;
    @Expose
    public long endTime;
    @Expose
    public String lsid;
    @Expose
    public String name;
    @Expose
    public long peopleAmount;
    @Expose
    public int roomId;
    @Expose
    public long scheduleTime;
    @Expose
    public String chatroomId;
    @Expose
    public PullStream pullStream;
    @Expose
    public long startTime;
    @Expose
    public int liveStatus;  // 直播间枚举值 0等待，1直播，2结束
    @Expose
    public String thumbnailUrl;
    @Expose
    public long lastAliveTime;
    @Expose
    public String uid;
    @Expose
    public long wacoinAmount;  // wacoinAmount 累计收到wacoin
    @Expose
    public int onlineCount; //在线人数
    @Expose
    public String cid;
    @Expose
    public PlayList qudan;//播单
    @Expose
    public Anchor anchor;
    @Expose
    public Guardianship guardianship;
    @Expose
    public long guardianshipInterval;
    @Expose
    public String imageUrl;
    @Expose
    public List<String> wids;
    @Expose
    public long wadiamondAmount;
    @Expose
    public String wadiamondIncome;
    @Expose
    public String ctag;
    @Expose
    public boolean isSignMatch;//签约赛
    /**
     * 直播源，SOURCE_WS 或 SOURCE_TENCENT
     */
    @Expose
    public String source;
    /**
     * Starts as true. Gson builds Live through its no-argument constructor, so this default stays
     * when the JSON leaves the field out.
     */
    @Expose
    public boolean receiveWacoin = true;
    public String publishUrl;//腾讯 推流地址
    public boolean hardCodeAble;
    public int fps;
    public int bitRate;
    public boolean showFirstRechargeDialog;
    private static final long serialVersionUID = -6418643646001288399L;

    /**
     * Loads by cid through TopicDao on first use and stores the result in topic. If the load
     * returns null, the next call queries again. The cached topic is not cleared when cid changes.
     */
    public Topic getTopic() {
        if (topic != null) {
            return topic;
        } else {
            topic = DaoManager.getDao(TopicDao.class).load(cid);
            return topic;
        }
    }

    /**
     * Not exposed to Gson, so it is filled only through getTopic or direct assignment. toString
     * prints this field as it is and does not trigger a load.
     */
    public Topic topic;

    public PlayList getPlayList() {
        return qudan;
    }

    @Override
    public String toString() {
        return "Live{" +
                "chatroomId='" + chatroomId + '\'' +
                ", createTime=" + createTime +
                ", endTime=" + endTime +
                ", lsid='" + lsid + '\'' +
                ", name='" + name + '\'' +
                ", peopleAmount=" + peopleAmount +
                ", roomId=" + roomId +
                ", scheduleTime=" + scheduleTime +
                ", live_status=" + liveStatus +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", uid='" + uid + '\'' +
                ", wacoinAmount=" + wacoinAmount +
                ", onlineCount=" + onlineCount +
                ", cid='" + cid + '\'' +
                ", anchor=" + anchor +
                ", topic=" + topic +
                ", ctag=" + ctag +
                '}';
    }

    /**
     * Delegates to Object, so the hash is identity-based. Two Live objects with the same lsid hash
     * differently, which is consistent with equals not being overridden.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * A non-static inner class, so each instance keeps an implicit reference to an enclosing Live.
     * It holds one address per delivery format: FLV, HLS and RTMP.
     */
    public class PullStream extends DataContent {
        @Expose
        public String flv;
        @Expose
        public String hls;
        @Expose
        public String rtmp;
    }
}
