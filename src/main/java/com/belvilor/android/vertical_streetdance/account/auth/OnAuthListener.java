package com.belvilor.android.vertical_streetdance.account.auth;

/**
 * 三方授权结果
 */
public interface OnAuthListener {

	void authSuccess(AuthUserInfo userInfo);

	/** what 为失败原因码，用于统计 */
	void authFail(int what);
}
