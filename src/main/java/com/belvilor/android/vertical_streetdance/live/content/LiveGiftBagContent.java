/*
 * Gift bag response read by Gson: grab state, pack money, two message lines, button text and the
 * gifts.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;

import java.util.List;

/**
 * 摸奖礼包数据返回
 *
 */
public class LiveGiftBagContent extends DataContent{
	@Expose
	public boolean isGrabbed;
	/**
	 * A double amount, unlike the string messages.
	 */
	@Expose
	public double giftPackMoney;
	@Expose
	public String firstMsg;
	@Expose
	public String secondMsg;
	@Expose
	public List<LiveGift> giftList;
	@Expose
	public String btnMessage;
}
