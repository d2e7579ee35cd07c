/*
 * Gift list response read by Gson: tickets, gift tabs, a pack tab, a success flag and a new-pack
 * flag.
 */
package com.belvilor.android.vertical_streetdance.live.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.live.model.GiftTab;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物列表数据返回
 * 
 *
 */
public class LiveGiftContent extends DataContent{
	@Expose
	public List<GiftTicket> tickets;
	/**
	 * Declared as ArrayList rather than List, so callers get that type directly.
	 */
	@Expose
	public ArrayList<GiftTab> typeList;
	@Expose
	public GiftTab pack;
	@Expose
	public boolean success;
	@Expose
	public boolean isPackNew;// 是否有新的礼包
}
