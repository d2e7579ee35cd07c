/*
 * Snapshot of the mic seats read by Gson: a SeatMember each for the gold, silver, iron and box
 * seats, the entry price, a kick flag and old-user info.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class OnLineMic implements Serializable {
	@Expose
	public SeatMember gold; // 金座
	@Expose
	public SeatMember silver; // 银座
	@Expose
	public SeatMember iron; // 铁座
	@Expose
	public SeatMember single; // 包厢
	@Expose
	public int minWadiamond; //进厢钻石
	@Expose
	public boolean isBannedByAnchor; // 被主播踢下麦位
	@Expose
	public String oldUserMsg;
	@Expose
	public SeatMember oldUser; // 老用户信息
}
