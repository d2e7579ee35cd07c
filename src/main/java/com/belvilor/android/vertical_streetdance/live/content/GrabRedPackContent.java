/*
 * Result of claiming a live gift pack, read by Gson: success flag, two message lines, count, pack
 * money and button text.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 直播大礼包领取返回内容
 * 
 *
 */
public class GrabRedPackContent extends DataContent{
	@Expose
	public boolean isGrabSuccess;
	@Expose
	public String firstMsg;
	@Expose
	public String secondMsg;
	@Expose
	public int num;
	/**
	 * A double, unlike the int num above.
	 */
	@Expose
	public double giftPackMoney;
	@Expose
	public String btnMessage;
	@Expose
	public String msg;
}
