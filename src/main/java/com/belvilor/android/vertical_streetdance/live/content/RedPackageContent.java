/*
 * Red packet response read by Gson: counts, amounts, a poll interval, a target tab and a business
 * URL.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

public class RedPackageContent extends DataContent {
	
	@Expose public int diff;
	/**
	 * A long, while the other counts here are ints.
	 */
	@Expose public long payWadiamond;
	@Expose public int wabiCount;
	/**
	 * Sent by the server; its unit is not given here.
	 */
	@Expose public int nextPollInterval;
	@Expose public int targetTab;
	@Expose public int launcWabiCount;//发红包需要多少瓦币
	@Expose public String businessUrl;
}
