/*
 * Extends Video with local upload state: file paths, size, status, an error cause, and flags that
 * mark a local file and a finished upload.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadingVideo extends Video implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public UploadingVideo(String uid, String wid, String title,
			String videoPath, String videoImgPath, int watchCount,
			int favCount, long size, long duration, String uploadTime,
			String createTime, int status, boolean isLocal, boolean isHaveUploaded) {
		super();
		this.uid = uid;
		this.wid = wid;
		this.title = title;
		this.videoPath = videoPath;
		this.videoImgPath = videoImgPath;
		this.watchCount = watchCount;
		this.favCount = favCount;
		this.size = size;
		this.duration = duration;
		this.uploadTime = uploadTime;
		this.createTime = createTime;
		this.status = status;
		this.isLocal = isLocal;
		this.isHaveUploaded = isHaveUploaded;
	}
	
	/**
	 * Leaves wid, watchCount, favCount and isHaveUploaded at their defaults: null, 0, 0 and false.
	 */
	public UploadingVideo(String uid, String title,
			String videoPath, String videoImgPath, long size, long duration, 
			String uploadTime, String createTime, int status, boolean isLocal) {
		super();
		this.uid = uid;
		this.status = status;
		this.title = title;
		this.videoPath = videoPath;
		this.videoImgPath = videoImgPath;
		this.duration = duration;
		this.uploadTime = uploadTime;
		this.createTime = createTime;
		this.size = size;
		this.isLocal = isLocal;
	}

	public long id;

	@Expose
	public String uid;
	
	public String videoPath;
	
	public String videoImgPath;
	
	public long size;
	
	@Expose
	public int status;
	
	public boolean isHaveUploaded;//视频上传完毕
	
	public boolean isLocal;//本地视频
	
	@Expose
	public String cause;
}
