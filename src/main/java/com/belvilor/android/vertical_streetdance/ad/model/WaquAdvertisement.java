/*
 * Gson-serialised description of one advertisement: its link, texts, images or video, target app
 * package and version, ad id and source. Action values distinguish a download from a web page, and
 * source values distinguish the app's own ads from those of another provider.
 */
package com.belvilor.android.vertical_streetdance.ad.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WaquAdvertisement implements Serializable{
	private static final long serialVersionUID = -1227939717518142102L;
	//自有广告来源
	public static final String TYPE_SOURCE_WAQU = "waqu";
	//搜狗广告来源
	public static final String TYPE_SOURCE_SOUGOU = "sogou";
	//下载
	public static final int TYPE_ACTION_DOWNLOAD = 1;
	/**
	 * The action value for a web-page link, as opposed to TYPE_ACTION_DOWNLOAD.
	 */
	public static final int TYPE_ACTION_WAP = 2;
	
	//外链
	@Expose
	public String url;
	//广告标题
	@Expose
	public String title;
	//广告描述
	@Expose
	public String desc;
	//行为
	@Expose
	public int action;
	//应用包名
	@Expose
	public String packageName;
	//应用版本
	@Expose
	public String versionCode;
	//图片
	@Expose
	public String imageUrl;
	//视频
	@Expose
	public String videoUrl;
	//应用名称
	@Expose
	public String appName;
	//广告id
	@Expose
	public String adid;
	//描述tip
	@Expose
	public List<String> descList;
	//是否提示下载
	@Expose
	public boolean isDownloadTip;
	//广告来源
	@Expose
	public String source;
}
