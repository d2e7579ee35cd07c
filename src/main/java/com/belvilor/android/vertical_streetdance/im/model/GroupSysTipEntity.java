package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

/**
 * A system tip in a group scene. id is used for client data sync, and type picks how msg is
 * handled.
 */
public class GroupSysTipEntity {
	//id，消息id，用于客户端数据同步
	@Expose
	public String id;
	//场景id
	@Expose
	public String groupId;
	//用户id
	@Expose
	public String uid;
	//type:活跃 ,active 贡献值 , contribute 最近聊 ： lately，
	//sys_o_s：软件系统关闭提醒，用于当用户离线后软件意外关闭提醒用户再次进入
	@Expose
	public String type;
	//云服务器的主机id
	@Expose
	public String mainUid;
	//消息体
	@Expose
	public String msg;
}
