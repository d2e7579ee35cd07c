/*
 * Gson-serialised data for an ad shown before content, with its skip delay, placement count and
 * duration. It can also carry a fallback small-window ad and one topic, playlist, live or snap
 * item.
 */
package com.belvilor.android.vertical_streetdance.ad.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;

public class WaquPreAd implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public WaquAdvertisement waquAdvert;
	@Expose
	//跳过时间 0：立即显示  其他表示多少秒后显示
	public int skipType = 1;
	//推荐广告前置
	@Expose
	public String preurl;
	//前置数 0 前置  1:前置前  2:前置后 3:前置前+后 加预
	@Expose
	public int preCount;
	//前置时长（秒）
	@Expose
	public int duration;
	@Expose
	public String ctag;
	//adid
	@Expose
	public String adid;
	//兜底广告
	@Expose
	public WaquSmallWindowAd smallWindowAd;
	//topic
	@Expose
	public Topic topic;
	//qudan
	@Expose
	public PlayList qudan;
	//live
	@Expose
	public Live live;
	//snap
	@Expose
	public Snap snap;
	@Expose
	public String adType;
}
