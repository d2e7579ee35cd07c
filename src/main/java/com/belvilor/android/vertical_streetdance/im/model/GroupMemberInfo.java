/*
 * Gson-exposed group member record with uid, nickName, picAddress and role, plus a follow flag,
 * contribution count and wacoin count as sent by the server.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String uid;

	@Expose
	public String nickName;

	@Expose
	public String picAddress;

	@Expose
	public String role;
	
	//是否关注 true|false
	@Expose
	public boolean focus;
	//是否在服务器里存在,会用来判断是否更新sdk信息
	@Expose
	public int my;
	//贡献值
	@Expose
	public int contributeCount;
	//服务器端数据中爱心个数
	@Expose
	public int wacoin;
	
}
