/*
 * Describes a music track with id, title, singer, duration, cover pic and recommended start and
 * end positions, plus a local url, trim points and sequenceId. The Parseable methods return
 * musicId as the parse id, the fixed source music/, and sequenceId.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.parser.Parseable;

import java.io.Serializable;

public class Music implements Serializable, Parseable {

	@Expose
	public String musicId;

	@Expose
	public String title;

	@Expose
	public String singer;

	@Expose
	public long duration;

	@Expose
	public String pic;

	@Expose
	public int recomStartPos;

	@Expose
	public int recomEndPos;

	/**
	 * 下载url
	 */
	public String url;

	/**
	 * 裁剪起始点
	 */
	public long mStartTime;

	/**
	 * 裁剪结束点
	 */
	public long mEndTime;

	/**
	 * 序号ID
	 * */
	public long sequenceId;

	@Override
	public String getParseId() {
		return musicId;
	}

	@Override
	public String getParseSource() {
		return "music/";
	}

	@Override
	public long getSequenceId() {
		return sequenceId;
	}
}
