/*
 * One combo option of a LiveGift, read by Gson. isCombo() is true only when the int flag equals 1,
 * so 0 or any other value means no combo.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LiveSubGift implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String remark;
	@Expose
	public int isCombo; // 连击
	@Expose
	public String giftId;
	@Expose
	public int num;

	public boolean hasSpecialAnimate; // 在判断playGiftAnimation中 设置大礼物的本地gif

	public boolean isCombo() {
		return isCombo == 1;
	}


}
