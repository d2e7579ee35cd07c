/*
 * Holds one poster record as read by Gson.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Poster implements Serializable {
	@Expose
	public String id;
	@Expose
	public String url;
	@Expose
	public int status;
	@Expose
	public long createTime;
	@Expose
	public String hostUid;
	
	/**
	 * Maps the JSON key default, a Java keyword, onto this field, read as a long rather than a
	 * boolean.
	 */
	@SerializedName("default")
	@Expose
	public long default_status;
}
