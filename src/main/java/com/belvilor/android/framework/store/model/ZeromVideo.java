/*
 * Extends DownloadableVideo with a createDay string and adds a constructor that takes every stored
 * field, including the JSON URL strings and the download counters.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class ZeromVideo extends DownloadableVideo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	
	public ZeromVideo() {}
	
	public ZeromVideo(String wid) {
		super(wid);
	}

	/**
	 * Runs the implicit no-argument super constructor, then assigns each inherited field directly
	 * instead of delegating to Video's full constructor. downloadStatus, tryCount and scaned are
	 * inherited from DownloadableVideo. The parameters are primitives, so no null unboxing can
	 * occur here.
	 */
	public ZeromVideo(String wid, String title, String url, String flashUrl,
					  String imgUrl, String bigImgUrl, int watchCount, String createTime,
					  String uploadTime, int favCount, long fileSize, long duration,
					  String tags, float imdbScore, int sourceType, long updateTime,
					  String preview, String download_url, String videoSize, String ctag,
					  boolean predl, boolean loop, boolean slow, float hotness,
					  String playlist, String cid, String playUrls, int downloadStatus, int tryCount,
					  int scaned, String createDay, String downloadUrlStr, boolean saved, String albumId, int commentCount) {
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
		this.tryCount = tryCount;
		this.scaned = scaned;
		this.createDay = createDay;
		this.downloadUrlStr = downloadUrlStr;
		this.saved = saved;
		this.albumId = albumId;
		this.commentCount = commentCount;
	}
	
	public String createDay; //创建日期

}
