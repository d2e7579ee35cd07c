/*
 * Holds a watched-video entry that extends Video with favourite time, local-watch flag and
 * furthest watched duration. One constructor copies a Video, taking its current time as
 * updateTime. Another, the full-argument constructor, passes stored columns through to Video's
 * constructor. The local-watch getter works it out from the download files instead of the stored
 * field.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 * 看过视频实体类
 */
public class HisVideo extends Video implements Serializable {

    @Expose
    public long favtime;//收藏时间
    /**
     * Written by the constructor and setter, but getLocalWatch does not read it.
     */
    protected int localWatch;// 是否离线观看

    public long maxWatchDuration; // 最大看过的时长，单位秒

    public HisVideo(String wid) {
        this.wid = wid;
    }

    public HisVideo() {
    }

    /**
     * url, flashUrl, tags, imdbScore, predl, hotness, favtime and maxWatchDuration are not copied
     * and keep their defaults. playUrls and downloadUrlStr go through getters, not fields. When
     * cid is empty, it falls back to topicids joined with commas, or to "" if there are none. For
     * example, topicids ["7","9"] gives cid "7,9".
     */
    public HisVideo(Video video) {
        wid = video.wid;
        title = video.title;
        imgUrl = video.imgUrl;
        bigImgUrl = video.bigImgUrl;
        watchCount = video.watchCount;
        createTime = video.createTime;
        uploadTime = video.uploadTime;
        favCount = video.favCount;
        fileSize = video.fileSize;
        urls = video.urls;
        topic = video.topic;
        duration = video.duration;
        sourceType = video.sourceType;
        preview = video.preview;
        videoSize = video.videoSize;
        ctag = video.ctag;

        slow = video.slow;
        loop = video.loop;
        playlist = video.playlist;
        msec = video.msec;
        playUrls = video.getPlayUrls();
        downloadUrlStr = video.getDownloadUrlStr();
        cid = TextUtils.isEmpty(video.cid) ? (CommonUtil.isEmpty(video.topicids) ? "" : StringUtil.join(video.topicids, ",")) : video.cid;
        updateTime = System.currentTimeMillis();
        saved = video.saved;
        albumId = video.albumId;
        commentCount = video.commentCount;
        vdTags = video.vdTags;
    }

    /**
     * Video's constructor takes no msec, so it is set after the super call. localWatch, msec,
     * maxWatchDuration and favtime are boxed and get unboxed into primitive fields, so passing
     * null for any of them throws NullPointerException.
     */
    public HisVideo(String wid, String title, String url, String flashUrl,
                    String imgUrl, String bigImgUrl, Integer watchCount,
                    String createTime, String uploadTime, Integer favCount,
                    Long fileSize, Long duration, String tags, Float imdbScore,
                    Integer sourceType, Long updateTime, String preview,
                    String download_url, String videoSize, String ctag, Boolean predl,
                    Boolean loop, Boolean slow, Float hotness, String playlist, String cid, String playUrls, Integer localWatch, Long msec, Long maxWatchDuration, Long favtime, String downloadUrlStr, boolean saved, String albumId, int commentCount) {
        super(wid, title, url, flashUrl, imgUrl, bigImgUrl, watchCount, createTime, uploadTime, favCount, fileSize, duration, tags, imdbScore,
                sourceType, updateTime, preview, download_url, videoSize, ctag, predl, loop, slow, hotness, playlist, cid, playUrls, downloadUrlStr, saved, albumId, commentCount);
        this.localWatch = localWatch;
        this.msec = msec;
        this.maxWatchDuration = maxWatchDuration;
        this.favtime = favtime;
    }

    /**
     * Returns 1 when FileHelper.downloadVideo reports a download for this wid and 0 otherwise. The
     * stored localWatch value is ignored.
     */
    public int getLocalWatch() {
        return FileHelper.downloadVideo(this.wid) ? 1 : 0;
    }

    public void setLocalWatch(int localWatch) {
        this.localWatch = localWatch;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
