/*
 * Models a gift read by Gson, with its price, tab and an optional list of combo sub-gifts. The two
 * getters build quantity choices from that list. getMaxLiveSubGift returns the first sub-gift, or
 * a cached single-unit fallback when the list is null or empty. getOtherNumSubGift returns a
 * cached placeholder tagged MORE_GIFT_NUM, but only when sub-gifts exist.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

public class LiveGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * Used as the giftId of the custom-quantity placeholder that getOtherNumSubGift returns.
	 */
	public static final String MORE_GIFT_NUM = "more_gift_num";
	public static final String EMPTY_GIFT = "empty_gift";

	@Expose
	public String name;
	@Expose
	public String giftId;
	@Expose
	public String pic;
	@Expose
	public boolean isTicketAble;
	@Expose
	public int wadiamond;
	@Expose
	public String tabId;
	@Expose
	public int num;
	@Expose
	public int maxNum; //数量界面最大输入值
	@Expose
	public String special;
	@Expose
	public String imType;
	
	@Expose // 连击数组
	public List<LiveSubGift> gifts;

	public boolean isStamp() {
		return "stamp".equals(imType);
	}

	private LiveSubGift mMaxLiveSubGift, mInputNumSubGift;

	/**
	 * 连击子礼物列表的第一个子礼物，列表为空时返回数量为1的默认子礼物
	 * 
	 */
	public LiveSubGift getMaxLiveSubGift() {
		LiveSubGift liveSubGift;
		if (CommonUtil.isEmpty(gifts)) {
			if (mMaxLiveSubGift == null) {
				mMaxLiveSubGift = new LiveSubGift();
				mMaxLiveSubGift.num =1;
				// Copied once when the fallback is first built, so a later change to giftId is not
				// reflected in it.
				mMaxLiveSubGift.giftId = giftId;
			}
			liveSubGift = mMaxLiveSubGift;
		} else {
			liveSubGift = gifts.get(0);
		}
		return liveSubGift;
	}

	/**
	 * 自定义数量输入用的子礼物，无连击列表时返回null
	 */
	public LiveSubGift getOtherNumSubGift() {
		LiveSubGift subGift;
		if (CommonUtil.isEmpty(gifts)) {
			subGift = null;
		} else {
			if (mInputNumSubGift == null) {
				mInputNumSubGift = new LiveSubGift();
				mInputNumSubGift.giftId = MORE_GIFT_NUM;
			}
			subGift = mInputNumSubGift;
		}
		return subGift;
	}

}
