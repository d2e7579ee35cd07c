/*
 * State of a wadiamond draw read by Gson: activity status, an HTML5 page URL, jackpot and entry
 * amounts, join limits and progress, and timing.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ZuanzuanLe implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	
	@Expose
	public String gId;
	@Expose
	public int status;//活动状态
	@Expose
	public String html5Url;
	@Expose
	public int jackpotWadiamond;
	@Expose
	public int joinStartWadiamond;
	/**
	 * An int with no unit stated, unlike lotteryLeftTime, which is a long count of seconds.
	 */
	@Expose
	public int lotteryTime;
	@Expose
	public int joinTimes;
	@Expose
	public int maxJoinTimes;
	@Expose
	public int maxDynamicJoinTimes;
	@Expose
	public int lotteryWadiamond;
	@Expose
	public int leftWadiamond;
	@Expose
	public int successJoinTimes;
	@Expose
	public int hasJoinTimes;
	@Expose
	public int jointStatus;
	/**剩余时间：秒*/
	@Expose
	public long lotteryLeftTime;
	@Expose
	public int singleJoinWadiamond;
}
