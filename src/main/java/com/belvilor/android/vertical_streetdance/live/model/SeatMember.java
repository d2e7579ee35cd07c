/*
 * One occupant of a mic seat, read by Gson: identity, avatar, seat spending, and the focus,
 * speaking and forbidden flags.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SeatMember implements Serializable {
	/**
	 * Kept as a string, so compare it with "0" through "3", not with ints.
	 */
	@Expose
	public String sitType; // 当前座-0-铁座 1-银座 2-金座 3-包厢
	@Expose
	public String uid;
	@Expose
	public String nickName;
	@Expose
	public String picAddress;
	@Expose
	public int currentWadiamond;
	@Expose
	public int minWadiamond;
	@Expose
	public boolean isFocus;
	@Expose
	public boolean isSpeak;
	@Expose
	public boolean isForbid;
	
}
