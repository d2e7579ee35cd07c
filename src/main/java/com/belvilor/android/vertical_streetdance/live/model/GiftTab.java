/*
 * Groups gifts under one named tab, with Gson filling tabName, tabId and the productList of
 * LiveGift entries.
 */
package com.belvilor.android.vertical_streetdance.live.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GiftTab{
	private static final long serialVersionUID = -1227939717518142102L;
	
	public static final String TYPE_TAB_DEFAULT = "default";
	public static final String TYPE_TAB_XIU = "xiu";
	public static final String TYPE_TAB_PACK = "pack";
	
	@Expose
	public String tabName;
	@Expose
	public String tabId;
	/**
	 * Stays null when the JSON omits the list, since no default is assigned.
	 */
	@Expose
	public ArrayList<LiveGift> productList;
}
