/*
 * Gson-exposed entrance effect configuration, carried by ImExtUserInfo.enterEffect: background,
 * loop duration, master and attach asset files, and three settle values that the field comments
 * describe as per-mille ratios.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class EnterEffect implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;
	
	//效果配置id
	@Expose
	public String efId;
	
	//支持播放该特效的最小版本
	@Expose
	public String minVersion;
	
	//背景图
	@Expose
	public String totalBg;
	
	//特效循环时间
	@Expose
	public int totalDuration;
	
	//主动画素材文件
	@Expose
	public String master;
	
	//附加动画素材文件
	@Expose
	public String attach;
	
	//播放更新时汽车落地点与动画总时长千分比
	@Expose
	public float settleDurationRat;
	
	//落地点坐标与背景图片宽度的千分比
	@Expose
	public float settlePos;
	
	//摔汽车的动画在整个动画中的时长千分比
	@Expose
	public float settlePreRat;
}
