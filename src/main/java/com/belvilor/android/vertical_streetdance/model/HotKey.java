package com.belvilor.android.vertical_streetdance.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HotKey implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * 关键词类型
	 */
	@Expose
	public String field;

	/**
	 * 起始位置(包含)
	 */
	@Expose
	public int start;

	/**
	 * 字符长度
	 */
	@Expose
	public int length;

	@Expose
	public String word;

	/**
	 * Returns the exclusive end index: start 3 with length 4 gives 7.
	 */
	public int getEnd() {
		return start + length;
	}
}
