/*
 * Base video record, parsed from JSON and also stored locally. wid alone identifies it for equals,
 * hashCode and the Parseable id. Play and download URLs exist both as PlayUrl lists from JSON and
 * as JSON strings kept for the client database; getPlayUrls and getDownloadUrlStr build each
 * string from its list on first need and cache it. Topic lookup, tag splitting and time fallbacks
 * are resolved by getters, several of which write their result back into fields.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.parser.Parseable;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable, Parseable {

    private static final long serialVersionUID = -1227939717518142102L;

    public long sequenceId;

    @Expose
    public String wid;

    @Expose
    public String title;

    @Deprecated
    public String url;

    @Deprecated
    public String flashUrl;

    @Expose
    public String imgUrl;

    @Expose
    public String bigImgUrl;

    @Expose
    public int watchCount;

    @Expose
    public String createTime;

    @Expose
    public String uploadTime;

    @Expose
    public int favCount;

    @Expose
    public long fileSize;

    @Expose
    public long duration;

    @Deprecated
    public String tags;

    @Deprecated
    public float imdbScore;

    /**
     * Gson maps the "type" key here. playlist, albumId and msec are likewise read from "qdid",
     * "zjid" and "playTime".
     */
    @Expose
    @SerializedName("type")
    public int sourceType; // 1.海外 2.娱乐 3.科技 4.游戏 5.video 6.Hot

    /**
     * Protected and read through getUpdateTime, which returns the current clock while the stored
     * value is 0.
     */
    @Expose
    protected long updateTime;

    @Expose
    public String preview;

    @Deprecated
    public String download_url;

    @Expose
    public String videoSize;

    @Expose
    public String ctag;

    @Deprecated
    public boolean predl;

    @Expose
    public boolean loop;

    @Expose
    public boolean slow;

    @Deprecated
    public float hotness;

    @Expose
    @SerializedName("qdid")
    public String playlist; // 趣单ID

    @Expose
    public String[] topicids;

    @Expose
    @Deprecated
    protected List<PlayUrl> urls;

    @Expose
    @Deprecated
    protected List<PlayUrl> downloadUrls;

    @Expose
    public boolean isNewlyListed;

    public Topic topic;

    @Expose
    public PlayList qudan;

    // 视频不存数据库的字段断点续传等用到
    public String cid;

    // 客户端使用的数据库字段
    protected String playUrls; //类型为List<PlayUrl>

    protected String downloadUrlStr;//类型为List<PlayUrl>

    @Expose
    public boolean saved; //视频是否免流

    @Expose
    @SerializedName("zjid")
    public String albumId; //系列标签

    @Expose
    public boolean isNew;//是否非系列专辑内第一个视频

    @Expose
    public boolean isUpvoted;//是否点赞

    @Expose
    public int upvoteNum;//点赞总数

    @Expose
    public UserInfo pgc;//播单作者信息

    @Expose
    @SerializedName("playTime")
    public long msec;//播放位置

    @Expose
    public int commentCount; // 评论数量

    @Expose
    public String bdid;

    public String adUrl;

    /**
     * 当前视频段标签
     */
    @Expose
    public String[] vdTags;

    public Video() {

    }

    public Video(String wid) {
        this.wid = wid;
    }

    /**
     * The boxed parameters are unboxed into primitive fields, so passing null for any of them
     * throws NullPointerException.
     */
    public Video(String wid, String title, String url, String flashUrl, String imgUrl,
                 String bigImgUrl, Integer watchCount, String createTime, String uploadTime,
                 Integer favCount, Long fileSize, Long duration, String tags, Float imdbScore,
                 Integer sourceType, Long updateTime, String preview, String download_url,
                 String videoSize, String ctag, Boolean predl, Boolean loop, Boolean slow, Float hotness,
                 String playlist, String cid, String playUrls, String downloadUrlStr, boolean saved, String albumId, int commentCount) {
        this.wid = wid;
        this.title = title;
        this.url = url;
        this.flashUrl = flashUrl;
        this.imgUrl = imgUrl;
        this.bigImgUrl = bigImgUrl;
        this.watchCount = watchCount;
        this.createTime = createTime;
        this.uploadTime = uploadTime;
        this.favCount = favCount;
        this.fileSize = fileSize;
        this.duration = duration;
        this.tags = tags;
        this.imdbScore = imdbScore;
        this.sourceType = sourceType;
        this.updateTime = updateTime;
        this.preview = preview;
        this.download_url = download_url;
        this.videoSize = videoSize;
        this.ctag = ctag;
        this.predl = predl;
        this.loop = loop;
        this.slow = slow;
        this.hotness = hotness;
        this.playlist = playlist;
        this.cid = cid;
        this.playUrls = playUrls;
        this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.albumId = albumId;
        this.commentCount = commentCount;
    }


    /**
     * For sourceType 2, a non-empty uploadTime other than "0" is parsed, so "1500" returns 1500.
     * Otherwise updateTime is returned, with 0 replaced by the current clock. If parsing fails,
     * the exception is logged and updateTime is returned as stored, even when it is 0.
     */
    public long getUploadTime(){
        try {
            if (sourceType == 2 && StringUtil.isNotNull(uploadTime)
                    && !"0".equals(uploadTime)) {
                return Long.valueOf(uploadTime);
            }
            if (updateTime == 0){
                return System.currentTimeMillis();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return updateTime;
    }

    public long getUpdateTime() {
        return updateTime == 0 ? System.currentTimeMillis() : updateTime;
    }

    public void setUpdateTime(long upateTime) {
        this.updateTime = upateTime;
    }

    /**
     * Caches the JSON of urls in playUrls on the first call. Once the string is non-empty it is
     * returned as is, so later changes to urls are not reflected.
     */
    public String getPlayUrls() {
        if (!TextUtils.isEmpty(playUrls)) {
            return playUrls;
        }
        playUrls = JsonUtil.toJson(urls);
        return playUrls;
    }

    public void setPlayUrls(String playUrls) {
        this.playUrls = playUrls;
    }

    /**
     * Uses the same caching as getPlayUrls, for downloadUrls into downloadUrlStr.
     */
    public String getDownloadUrlStr() {
        if (!TextUtils.isEmpty(downloadUrlStr)) {
            return downloadUrlStr;
        }
        downloadUrlStr = JsonUtil.toJson(downloadUrls);
        return downloadUrlStr;
    }

    public void setDownloadUrlStr(String downloadUrlStr) {
        this.downloadUrlStr = downloadUrlStr;
    }

	public PlayList getPlayList() {
		return qudan;
	}

    /**
     * Takes the first id from topicids, else from cid split on commas, so a cid of "7,8" loads
     * topic "7". Returns null when both are empty, and replaces the cached topic on each lookup.
     */
    public Topic getTopic() {
		String[] cids = topicids;
		if (CommonUtil.isEmpty(cids)) {
			if (TextUtils.isEmpty(cid)) {
				return null;
			}
			cids = cid.split(",");
		}
		topic = DaoManager.getDao(TopicDao.class).load(cids[0]);
		return topic;
	}

	/**
	 * Returns a non-empty vdTags as it is. Otherwise it splits the deprecated tags on commas and
	 * caches the parts, so "a,b" gives ["a","b"]. A single tag with no comma, or no tags at all,
	 * yields null.
	 */
	public String[] getVdTags() {
		if (vdTags != null && vdTags.length > 0) {
			return vdTags;
		}

		if (StringUtil.isNotNull(tags) && tags.contains(",")) {
			vdTags = tags.split(",");
			return vdTags;
		}

		return null;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 17;
        result = prime * result + (StringUtil.isNull(wid) ? 0 : wid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null wids as equal, and hashCode gives both 527, so equals
        // and hashCode stay consistent.
        return this == obj || (obj instanceof Video && TextUtils.equals(wid, ((Video) obj).wid));
    }

    @Override
    public String getParseId() {
        return wid;
    }

    @Override
    public long getSequenceId() {
        return sequenceId;
    }

    /**
     * Every video reports the fixed parse source "app/".
     */
    @Override
    public String getParseSource() {
        return "app/";
    }
}
