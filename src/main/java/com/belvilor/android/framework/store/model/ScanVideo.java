/*
 * Builds a Video subtype either from separate field values or by copying an existing Video. The
 * copy constructor reads the play and download URL strings through their getters. A source that
 * holds only URL lists therefore gets its JSON strings cached as a side effect before they are
 * copied into the new object.
 */
package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

public class ScanVideo extends Video implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	public ScanVideo() {}
	
	public ScanVideo(String wid) {
		this.wid = wid;
	}

	/**
	 * The urls list is assigned by reference, so both objects share one list. favCount, topicids,
	 * qudan and pgc are not copied and keep their defaults.
	 */
	public ScanVideo(Video video) {
		this.wid = video.wid;
		this.title = video.title;
		this.imgUrl = video.imgUrl;
		this.bigImgUrl = video.bigImgUrl;
		this.watchCount = video.watchCount;
		this.createTime = video.createTime;
		this.uploadTime = video.uploadTime;
		this.fileSize = video.fileSize;
		this.urls = video.urls;
		this.topic = video.topic;
		this.duration = video.duration;
		this.sourceType = video.sourceType;
		this.updateTime = video.updateTime;
		this.preview = video.preview;
		this.videoSize = video.videoSize;
		this.ctag = video.ctag;
		this.slow = video.slow;
		this.loop = video.loop;
		this.playlist = video.playlist;
		this.playUrls = video.getPlayUrls();
		this.downloadUrlStr = video.getDownloadUrlStr();
		// When the source has no cid, its topicids are joined with commas instead, so ["5","9"]
		// gives "5,9" and an empty or absent array gives "".
		if (TextUtils.isEmpty(video.cid)) {
			this.cid = CommonUtil.isEmpty(video.topicids) ? "" : StringUtil.join(video.topicids, ",");
		} else {
			this.cid = video.cid;
		}
		this.saved = video.saved;
		this.albumId = video.albumId;
		this.commentCount = video.commentCount;
	}

	public ScanVideo(String wid, String title, String url, String flashUrl,
					 String imgUrl, String bigImgUrl, int watchCount, String createTime,
					 String uploadTime, int favCount, long fileSize, long duration,
					 String tags, float imdbScore, int sourceType, long updateTime,
					 String preview, String download_url, String videoSize, String ctag,
					 boolean predl, boolean loop, boolean slow, float hotness, String playlist,
					 String cid, String playUrls, String downloadUrlStr, boolean saved, String albumId, int commentCount) {
		// The primitive arguments are boxed into Video's full constructor, so none of them can
		// arrive as null.
		super(wid, title, url, flashUrl, imgUrl, bigImgUrl, watchCount, createTime,
				uploadTime, favCount, fileSize, duration, tags, imdbScore, sourceType, updateTime,
				preview, download_url, videoSize, ctag, predl, loop, slow, hotness, playlist, cid, playUrls, downloadUrlStr, saved, albumId, commentCount);
	}
}
