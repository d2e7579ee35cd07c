package com.belvilor.android.vertical_streetdance.account.auth;

/**
 * 三方授权得到的账号信息，由 LoginAction 提交到登录接口。
 * type："01" QQ，"02" 微信，"03" 微博
 */
public class AuthUserInfo {

	public String type;
	/** 三方账号 id（QQ openid、微信 openid、微博 uid） */
	public String snsId;
	public String nickname;
	/** 头像地址 */
	public String profileUrl;
	public String accessToken;
	public String refreshToken;
	/** 微信 unionid，只有微信有 */
	public String unionid;
	/** 授权到期时间 */
	public long expiresIn;

	public AuthUserInfo(String type, String snsId, String nickname, String profileUrl, String accessToken,
			String refreshToken, String unionid, long expiresIn) {
		this.type = type;
		this.snsId = snsId;
		this.nickname = nickname;
		this.profileUrl = profileUrl;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.unionid = unionid;
		this.expiresIn = expiresIn;
	}
}
