package com.belvilor.android.vertical_streetdance.account.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.account.auth.AuthUserInfo;
import com.belvilor.android.vertical_streetdance.account.auth.OnAuthListener;
import com.belvilor.android.vertical_streetdance.share.tencent.BaseUiListener;

import org.json.JSONObject;

/**
 * QQ 客户端授权登录；没有 QQ 客户端时由调用方改走网页登录
 */
public class TencentAuth {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** 与 TencentAgent 处理的 QQ 登录码一致 */
	private static final int REQUEST_LOGIN = 11101;

	private static TencentAuth instance;

	/** 等待授权结果的监听，结果交出后清空 */
	private OnAuthListener mListener;

	public static synchronized TencentAuth getInstance() {
		if (instance == null) {
			instance = new TencentAuth();
		}
		return instance;
	}

	public boolean isSupportSSOLogin(Activity activity) {
		return activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE) != null;
	}

	/** 打开 QQ 客户端授权，结果经宿主页面的 onActivityResult 交给 listener */
	public void login(Activity activity, OnAuthListener listener) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
		if (intent == null) {
			listener.authFail(-1);
			return;
		}
		mListener = listener;
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	/** 授权结果：openid、access_token、expires_in 由 BaseUiListener 存入 sp，再交给登录监听 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final OnAuthListener listener = mListener;
		if (listener == null) {
			return;
		}
		mListener = null;
		BaseUiListener uiListener = new BaseUiListener() {
			@Override
			public void onComplete(Object response) {
				super.onComplete(response);
				JSONObject obj = (JSONObject) response;
				String openId = obj == null ? "" : obj.optString("openid");
				if (StringUtil.isNull(openId)) {
					listener.authFail(0);
				} else {
					listener.authSuccess(new AuthUserInfo("01", openId, "", "", obj.optString("access_token"), "", "",
							PrefsUtil.getCommonLongPrefs("tencent_expires_in", 0L)));
				}
			}

			@Override
			public void onError(UiError e) {
				super.onError(e);
				listener.authFail(e.errorCode);
			}

			@Override
			public void onCancel() {
				super.onCancel();
				listener.authFail(resultCode);
			}
		};
		if (!Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)) {
			Tencent.handleResultData(data, uiListener);
		}
	}
}
