package com.belvilor.android.vertical_streetdance.account.auth.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.auth.AuthUserInfo;
import com.belvilor.android.vertical_streetdance.account.auth.OnAuthListener;

/**
 * 微博客户端授权登录与分享。授权结果的 Intent 带 uid、access_token、expires_in（秒）
 */
public class SinaAuth {

	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	private static final int REQUEST_LOGIN = 1003;
	private static final int REQUEST_SHARE = 1004;

	private static SinaAuth instance;

	/** 等待授权结果的监听，结果交出后清空 */
	private OnAuthListener mListener;

	public static synchronized SinaAuth getInstance() {
		if (instance == null) {
			instance = new SinaAuth();
		}
		return instance;
	}

	/** 打开微博客户端授权；没有微博客户端时授权失败 */
	public void login(Activity activity, OnAuthListener listener) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WEIBO_PACKAGE);
		if (intent == null) {
			listener.authFail(-1);
			return;
		}
		mListener = listener;
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_SHARE) {
			LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(
					new Intent(resultCode == Activity.RESULT_OK ? "action_share_success" : "action_share_fail"));
			return;
		}
		OnAuthListener listener = mListener;
		if (listener == null || requestCode != REQUEST_LOGIN) {
			return;
		}
		mListener = null;
		String uid = data == null ? null : data.getStringExtra("uid");
		if (resultCode == Activity.RESULT_OK && StringUtil.isNotNull(uid)) {
			listener.authSuccess(new AuthUserInfo("03", uid, "", "", data.getStringExtra("access_token"), "", "",
					System.currentTimeMillis() + data.getLongExtra("expires_in", 0L) * 1000));
		} else {
			listener.authFail(resultCode);
		}
	}

	/** 把文字交给微博客户端发布，微博答复后经 onActivityResult 广播成败；没有微博客户端时提示并广播分享失败 */
	public void sendMsgToSinaWeibo(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			CommonUtil.showToast("请安装微博客户端");
			LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_share_fail"));
			return;
		}
		activity.startActivityForResult(intent, REQUEST_SHARE);
	}
}
