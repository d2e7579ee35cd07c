/*
 * Holds an offline video entry built on DownloadableVideo, adding a long-term-offline flag,
 * favourite time and an event sequence. The copy constructor takes the playable fields from a
 * Video and leaves the download state at its defaults. The full-argument constructor assigns each
 * stored column straight into the inherited fields, download status, try count and scan flag
 * included.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 *  离线视频
 */
public class KeepVideo extends DownloadableVideo implements Serializable {

    @Expose
    public int keepDownload;// 是否是常离线视频
    @Expose
    public long favtime;//收藏时间
    public long seqEvent;//事件
    /**
     * Passes only the wid to DownloadableVideo. Every other field, including keepDownload, starts
     * at its default.
     */
    public KeepVideo(String wid) {
        super(wid);
    }

    public KeepVideo() {
    }

    /**
     * msec, url, flashUrl, tags, imdbScore, predl and hotness are not copied. downloadStatus,
     * tryCount, scaned, keepDownload, favtime and seqEvent stay at their defaults, so the copy
     * starts as a fresh, not-yet-downloaded entry. When cid is empty, it falls back to topicids
     * joined with commas, for example "7,9", or "" if there are none. updateTime is the time of
     * copying, not the source video's value.
     */
    public KeepVideo(Video video) {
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
     * Calls the no-argument super constructor, then assigns each field itself, so no Video or
     * DownloadableVideo logic runs on these values. The parameter names differ from the fields:
     * trycnt goes to tryCount and scanned goes to scaned. vdTags and msec are not among the
     * parameters and stay at their defaults. All counts and flags are primitives here, so none of
     * them can be null.
     */
    public KeepVideo(String wid, String title, String url, String flashUrl,
                     String imgUrl, String bigImgUrl, int watchCount,
                     String createTime, String uploadTime, int favCount,
                     long fileSize, long duration, String tags, float imdbScore,
                     int sourceType, long updateTime,
                     String preview, String download_url, String videoSize,
                     String ctag, boolean predl, boolean loop, boolean slow,
                     float hotness, String playlist, String cid, String playUrls, int downloadStatus, int trycnt, int scanned,
                     int keepDownload, long favtime, long seqEvent, String downloadUrlStr, boolean saved, String albumId, int commentCount) {
        super();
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
        this.downloadStatus = downloadStatus;
        this.tryCount = trycnt;
        this.scaned = scanned;
        this.keepDownload = keepDownload;
        this.favtime = favtime;
        this.seqEvent = seqEvent;
        this.downloadUrlStr = downloadUrlStr;
        this.saved = saved;
        this.albumId = albumId;
        this.commentCount = commentCount;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
