/*
 * Holds a top comment read by Gson. It carries the author's identity and avatar layers, the
 * comment text, the button label, colour and step, wadiamond amounts, and offline status.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TopComment implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String nickName;
	@Expose
	public String uid;
	@Expose
	public String picAddress;

	@Expose
	public String btnTop;
	@Expose
	public String btnColor;
	@Expose
	public String comment;
	@Expose
	public int btnAddStep;
	@Expose
	public int wadiamond;
	@Expose
	public int minWadiamond;
	/**
	 * Kept as a string, unlike the int wadiamond fields.
	 */
	@Expose
	public String globalThrehold;
	@Expose
	public String avatarBelow;
	@Expose
	public String avatarTop;
	@Expose
	public String avatarPlug;

	@Expose
	public boolean isOffline;
	@Expose
	public String offlineReason;
	@Expose
	public String offlineUid;
}
