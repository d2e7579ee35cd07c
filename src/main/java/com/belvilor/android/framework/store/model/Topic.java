/*
 * Models a topic record read from JSON that may nest child topics in childrens. Two topics are
 * compared and hashed by cid alone, and isLiked derives its answer from status rather than from
 * the liked field.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Topic implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String cid;

	@Expose
	public String name;

	@Expose
	public long lastUpdate;

	@Expose
	public int videoCount;

	@Expose
	public int likeCount;

	@Expose
	public int qudanCount;
	
	@Expose
	public boolean liked;
	
	@Expose
	public boolean headline;

	@Expose
	public int status;
	
	@Expose
	public int ver;
	
	@Expose
	public int type;

	/**
	 * 下标（在栏目条里的下标）
	 */
	@Expose
	public int seq;
	
	public String cf;
	
	@Expose
	public String ctag;
	
	@Expose
	public long totalLike;
	
	@Expose
	public boolean defaultLike;
	
	@Expose
	public int zhuanjiCount;
	
	@Expose
	public boolean hasChildren;
	
	@Expose
	public int childrenCount;
	
	@Expose
	public List<Topic> childrens;
	
	public boolean hasRecommd;
	
	public Topic() {

	}
	
	public Topic(String cid) {
		this.cid = cid;
	}
	
	public Topic(String cid, String name, long lastUpdate, int videoCount,
			int likeCount, boolean liked, boolean headline, int status, int ver, int seq, String cf, String ctag) {
		this.cid = cid;
		this.name = name;
		this.lastUpdate = lastUpdate;
		this.videoCount = videoCount;
		this.likeCount = likeCount;
		this.liked = liked;
		this.headline = headline;
		this.status = status;
		this.ver = ver;
		this.seq = seq;
		this.cf = cf;
		this.ctag = ctag;
	}
	
	/**
	 * Reads status, not the liked field. Status 1 gives true, so the two can disagree.
	 */
	public boolean isLiked() {
		return status == 1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		result = prime * result + (StringUtil.isNull(cid) ? 0 : cid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Unlike PlayList, two topics whose cid is null are equal. This matches hashCode, which
		// gives both the value 527.
		return this == obj || (obj instanceof Topic && (cid == null ? ((Topic)obj).cid == null : cid.equals(((Topic)obj).cid)));
	}
}
