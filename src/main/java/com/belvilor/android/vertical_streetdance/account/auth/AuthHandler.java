/*
 * Starts third-party login for a type code. Types 01 and 03 pass the activity and listener to a
 * login singleton, and 02 goes through WXAgent.
 */
package com.belvilor.android.vertical_streetdance.account.auth;

import android.app.Activity;

import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_streetdance.wxapi.WXAgent;

/**
 * 按类型发起三方授权："01" QQ，"02" 微信，"03" 微博
 */
public class AuthHandler {

	public void auth(Activity activity, String type, OnAuthListener listener) {
		// An unknown type does nothing. For 02 and for unknown types the listener is never called
		// here.
		if ("01".equals(type)) {
			TencentAuth.getInstance().login(activity, listener);
		} else if ("02".equals(type)) {
			// 微信的授权结果由微信回调页处理；未安装或版本过低时 WXAgent 已提示
			if (WXAgent.isWXInstallAndSupport()) {
				WXAgent.sendRequestAuth();
			}
		} else if ("03".equals(type)) {
			SinaAuth.getInstance().login(activity, listener);
		}
	}
}
