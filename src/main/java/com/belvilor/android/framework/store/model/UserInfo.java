/*
 * Holds one user account read from JSON: its ids, login tokens, pgc fields, social counts and
 * payment state. isSidUser and isAdult derive the account kind from uid, source and profile. The
 * USER_TYPE_ constants are the source codes; USER_TYPE_SID holds the same "00" that isSidUser
 * tests.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.framework.utils.StringUtil;

public class UserInfo extends DataContent {

	private static final long serialVersionUID = -1227939717518142102L;

	public Long id;
	
	@Expose
	public String sid; // 匿名账号唯一ID
	
	@Expose
	public String uid; // 实名账号唯一ID
	
	@Expose
	public String profile; // 用户类型

	@Expose
	public long qqNumber;

	@Expose
	public String token;

	@Expose
	public String source;

	@Expose
	public long createTime;

	public String myProfiles;

	@Expose
	public boolean firstAccess;

	@Expose
	public String thirdPratyId; // 第三方平台用户的唯一ID

	@Expose
	public String picAddress; // 用户头像

	@Expose
	public String nickName;

	/**
	 * The JSON key for this field is "introduce", not "signature".
	 */
	@Expose
	@SerializedName("introduce")
	public String signature; //个性签名

	@Expose
	public String secret;

	@Expose
	public String accessToken;

	@Expose
	public long expiresIn; // accessToken过期的时间
	
	@Expose
	public String last_profile;
	
	@Expose
	public long availableTime;
	
	// 所有者身份的信息
	@Expose
	public int scope;
	
	@Expose
	public boolean pgc_act;

	@Expose
	public boolean pgc_modify;

	@Expose
	public String pgc_cid;

	/**
	 * When Gson fills an instance through the no-argument constructor and the JSON has no
	 * pgc_status key, the value stays 1.
	 */
	@Expose
	public int pgc_status = 1; // 0.审核中 1.已通过 2.未通过 3.不是PGC用户

	@Expose
	public String bindMobile;
	
	@Expose
	public String city; // 所在城市
	
	@Expose
	public String gender; // 性别（男：male，女：female）

	//直播相关字段
	@Expose
	public String tlsSig; //tls登陆腾讯云必须的签名

	//互动相关
	@Expose
	public int fansCount; //粉丝数量

	@Expose
	public int focusCount; //关注数量

	@Expose
	public int level;

	@Expose
	public int starLevel;
	
	@Expose
	public int roomId;

	//充值相关字段
	@Expose
	public boolean havePay;//是否充值

	@Expose
	public long payWadiamond;//wb数量

	@Expose
	public String[] compelBindMobile;//包含在这个list的需要强制绑定手机号才能登陆
	
	public boolean isLiveCreater;

	@Expose
	public int noticeCount;
	
	@Expose
	public int trendsCount;
	
	public UserInfo() {
		
	}
	
	public UserInfo(Long id) {
		this.id = id;
	}
	
	/**
	 * city, gender, roomId, havePay, payWadiamond, compelBindMobile, isLiveCreater, noticeCount
	 * and trendsCount are not parameters, so they keep their defaults.
	 */
	public UserInfo(Long id, String sid, String uid, String profile, long qqNumber,
			String token, String source, long createTime, String myProfiles,
			boolean firstAccess, String thirdPratyId, String picAddress,
			String nickName, String signature, String secret, String accessToken,
			long expiresIn, String last_profile, long availableTime, int scope,
			boolean pgc_act, boolean pgc_modify, String pgc_cid, int pgc_status,
			String tlsSig, int fansCount, int focusCount, int level, int starLevel, String bindMobile) {
		this.id = id;
		this.sid = sid;
		this.uid = uid;
		this.profile = profile;
		this.qqNumber = qqNumber;
		this.token = token;
		this.source = source;
		this.createTime = createTime;
		this.myProfiles = myProfiles;
		this.firstAccess = firstAccess;
		this.thirdPratyId = thirdPratyId;
		this.picAddress = picAddress;
		this.nickName = nickName;
		this.signature = signature;
		this.secret = secret;
		this.accessToken = accessToken;
		this.expiresIn = expiresIn;
		this.last_profile = last_profile;
		this.availableTime = availableTime;
		this.scope = scope;
		this.pgc_act = pgc_act;
		this.pgc_modify = pgc_modify;
		this.pgc_cid = pgc_cid;
		this.pgc_status = pgc_status;
		this.tlsSig = tlsSig;
		this.fansCount = fansCount;
		this.focusCount = focusCount;
		this.level = level;
		this.starLevel = starLevel; 
		this.bindMobile = bindMobile;
	}
	
	/** 是否是匿名用户 **/
	public boolean isSidUser() {
		// True when StringUtil.isNull treats uid as null, or when source is "00". A named uid with
		// source "00" therefore still counts as anonymous.
		return StringUtil.isNull(uid) || "00".equals(source);
	}
	
	public boolean isAdult() {
		// Only the exact profile "general_child" counts as not adult; a null profile or any other
		// value gives true.
		return !"general_child".equals(profile);
	}

	public static final String USER_TYPE_QQ = "01";
	public static final String USER_TYPE_WX = "02";
	public static final String USER_TYPE_SID = "00";
	public static final String USER_TYPE_SNWB = "03";
}
