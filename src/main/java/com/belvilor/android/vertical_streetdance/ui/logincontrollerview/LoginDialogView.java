/*
 * A login chooser view offering QQ, WeChat, Weibo and phone login that carries the chosen login
 * through to a profile switch. A click records loginType. It then either starts AuthHandler.auth
 * with a channel code, with this view as listener, or opens a web or phone login activity.
 * authSuccess and loginTencentWebView send credentials to AccountAction.didLogin behind a progress
 * dialog. onLoginSuccess hands the returned user to checkUserStatus, which switches profiles; on
 * success syncDataCompletition broadcasts, messages the main handler and finishes the activity.
 * loginType is set before any auth starts and is read later by the callbacks for analytics and the
 * QQ fallback.
 */
package com.belvilor.android.vertical_streetdance.ui.logincontrollerview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.AccountAction;
import com.belvilor.android.vertical_streetdance.account.action.LoginAction;
import com.belvilor.android.vertical_streetdance.account.auth.AuthHandler;
import com.belvilor.android.vertical_streetdance.account.auth.AuthUserInfo;
import com.belvilor.android.vertical_streetdance.account.auth.OnAuthListener;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_streetdance.content.UserInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.PersonalInfoEditActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.profile.SwitchProfileFactory;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.MobilePhoneLoginActivity;
import com.belvilor.android.vertical_streetdance.ui.TencentLoginWebViewAtivity;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

public class LoginDialogView extends AbsControllerView implements View.OnClickListener, OnAuthListener, LoginAction.OnLoginListener {

	/**
	 * These values become loginType and appear as "target:" in the click event and inside the
	 * result strings, such as "success_2" for QQ SSO.
	 */
	public static int TYPE_WEIXIN = 0;
	public static int TYPE_QQ = 2;
	public static int TYPE_SINA = 3;
	public static int TYPE_WAP_QQ = 4;
	public static int TYPE_MOBILE_PHONE = 5;
	/**
	 * Defaults to 0, which reads as WeChat in events if a callback fires before any option is
	 * clicked; loginTencentWebView does not set it.
	 */
	private int loginType;// 0 微信 ;2 登录接口qq;3 weibo; 4 腾讯官网; 5 手机号
	private ImageView mLoginWeiXinIv;
	private ImageView mLoginQQIv;
	private ImageView mLoginWeiBoIv;
	private LinearLayout mLoginPhoneLl;
	private CheckBox mLoginShareCb;
	private LinearLayout mLoginShareLl;
	private ImageView mCancelIv;
	private TextView mLoginWarnTv;
	private LinearLayout mLoginLayout;
	/**
	 * Created at most once: showProDialog does nothing once this is non-null, and hideProDialog
	 * only dismisses it without clearing it.
	 */
	private ProgressDialog mLoginProBar;
	private AuthHandler mAuthHandler;

	public LoginDialogView(Context context) {
		super(context);
	}

	public LoginDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		// Runs from the base constructor, so the views and mAuthHandler exist before this class's
		// constructor body returns.
		mActivity = (LoginControllerActivity) getContext();
		mAuthHandler = new AuthHandler();
		LayoutInflater.from(getContext()).inflate(R.layout.layer_login_dialog_view, this);
		mLoginWeiXinIv = (ImageView) findViewById(R.id.iv_login_weixin);
		mLoginQQIv = (ImageView) findViewById(R.id.iv_login_qq);
		mLoginWeiBoIv = (ImageView) findViewById(R.id.iv_login_weibo);
		mLoginPhoneLl = (LinearLayout) findViewById(R.id.ll_login_phone);
		mCancelIv = (ImageView) findViewById(R.id.iv_cancel);
		mLoginWarnTv = (TextView) findViewById(R.id.tv_login_warn);
		mLoginShareLl = (LinearLayout) findViewById(R.id.ll_login_share);
		mLoginShareCb = (CheckBox) findViewById(R.id.cb_share);
		mLoginLayout = (LinearLayout) findViewById(R.id.ll_login_view);
		// The login option layout is hidden unless AppManagerUtil.isWaquApp is true.
		if(!AppManagerUtil.isWaquApp())
		{
			mLoginLayout.setVisibility(GONE);
		}
		registerListener();
	}

	@Override
	public boolean canPressBack() {
		return true;
	}

	private void registerListener() {
		// Listening on the root view means a tap outside the child controls reaches onClick with v
		// == this, which closes the activity like cancel.
		setOnClickListener(this);
		mLoginQQIv.setOnClickListener(this);
		mLoginWeiXinIv.setOnClickListener(this);
		mLoginWeiBoIv.setOnClickListener(this);
		mLoginPhoneLl.setOnClickListener(this);
		mCancelIv.setOnClickListener(this);
		// The checkbox state is mirrored directly into "flag_first_login_share"; each toggle
		// overwrites the previous value.
		mLoginShareCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                PrefsUtil.saveCommonBooleanPrefs("flag_first_login_share", true);
            } else {
                PrefsUtil.saveCommonBooleanPrefs("flag_first_login_share", false);
            }
        });
	}

	/**
	 * The share row is always hidden and cancel shown. The warning appears only for a guest with
	 * payAmount above 0 and "sp_guest_pay_enable" true; payAmount 0 hides it even when the pref is
	 * on.
	 */
	public void showView() {
		mLoginShareLl.setVisibility(GONE);
		mCancelIv.setVisibility(VISIBLE);
		GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
		if(guestInfo != null && guestInfo.payAmount > 0
				&& PrefsUtil.getCommonBooleanPrefs("sp_guest_pay_enable", false)) {
			mLoginWarnTv.setVisibility(View.VISIBLE);
		}else{
			mLoginWarnTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// QQ uses SSO auth with code "01" when supported, otherwise the web login activity; the
		// event then reports target 2 or 4 respectively.
		if (v == mLoginQQIv) {
			if (TencentAuth.getInstance().isSupportSSOLogin(mActivity)) {
				loginType = TYPE_QQ;
				mAuthHandler.auth(mActivity, "01", this);
			} else {
				loginType = TYPE_WAP_QQ;
				TencentLoginWebViewAtivity.invoke(mActivity);
			}
			// The click event is sent right after auth starts, before the outcome is known; the
			// outcome is logged separately through eventLoginResult.
			Analytics.getInstance().event("lgin", 
					"refer:lgtip",
					"source:" + mActivity.mSourceRefer, 
					"target:" + loginType,
					"spos:" + mActivity.getSpos());
		} else if (v == mLoginWeiXinIv) {
			loginType = TYPE_WEIXIN;
			mAuthHandler.auth(mActivity, "02", this);
			Analytics.getInstance().event("lgin", 
					"refer:lgtip",
					"source:" + mActivity.mSourceRefer, 
					"target:" + loginType,
					"spos:" + mActivity.getSpos());
		} else if (v == mLoginWeiBoIv) {
			loginType = TYPE_SINA;
			mAuthHandler.auth(mActivity, "03", this);
			Analytics.getInstance().event("lgin", 
					"refer:lgtip",
					"source:" + mActivity.mSourceRefer, 
					"target:" + loginType,
					"spos:" + mActivity.getSpos());
		} else if (v == mLoginPhoneLl) {
			loginType = TYPE_MOBILE_PHONE;
			// Phone login runs in its own activity, with no auth callback here; loginType 5 later
			// lets switchSuccess open profile editing for first-access users.
			MobilePhoneLoginActivity.invoke(mActivity, "");  
			Analytics.getInstance().event("lgin", 
					"refer:lgtip",
					"source:" + mActivity.mSourceRefer, 
					"target:" + loginType,
					"spos:" + mActivity.getSpos());
		} else if(v == mCancelIv || v == this) {
			// Closing here logs no login result event.
			mActivity.finish();
		}
	}

	/**
	 * Runs only when the login came from the "plive" source; sends RECORD_LIVE with the
	 * activity's live object so the live page refreshes.
	 */
	public void checkLiveStatus() {
		if ("plive".equals(mActivity.mSourceRefer)) {
			CustomSysListener.checkLiveStatus();
			// 三方登录后，如果在登录成功后还在直播页刷新一下数据
			if (WaquApplication.getInstance().getMainMessageHandler() != null) {
				WaquApplication.getInstance().getMainMessageHandler().sendMessage(WaquApplication.getInstance().getMainMessageHandler().obtainMessage(MainTabActivity.RECORD_LIVE, mActivity.mLive));
			}
		}
	}

	/**
	 * If either the returned user or the current session user is null, it returns without a result
	 * event and leaves the activity open. Otherwise roomId and the bind-mobile flag are saved
	 * before the switch begins.
	 */
	public void checkUserStatus(final UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		UserInfo olderUser = Session.getInstance().getCurUserInfo();
		if (olderUser == null) {
			return;
		}
		PrefsUtil.saveCommonIntPrefs("sp_room_id", userInfo.roomId);
		LiveUtil.saveBindMobileState(userInfo.compelBindMobile);
		SwitchProfileFactory.switchUser(mActivity, olderUser, userInfo, new SwitchProfileFactory.SwitchProfileListener() {
			
			@Override
			public void switchSuccess(UserInfo oldUser, UserInfo newUser) {
				// For Weibo (loginType 3) this logs "success_3".
				eventLoginResult(1, "success" + "_" + loginType);// 通知统计登录结果
				// Only phone logins whose new user has firstAccess open the edit page;
				// syncDataCompletition still runs and finishes the login activity.
				if(loginType == TYPE_MOBILE_PHONE &&  newUser.firstAccess)
				{//新的手机号注册用户需要输入基本信息
					PersonalInfoEditActivity.invoke(mActivity, newUser.uid);
				}
				
				syncDataCompletition(oldUser, newUser);
				Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void switchFail() {
				Toast.makeText(mActivity, "切换身份失败", Toast.LENGTH_SHORT).show();
				// A failed switch finishes the activity without a result event.
				mActivity.finish();
			}
		} );
	}
	
	public int getLoginType() {
		return loginType;
	}

	/**
	 * 同步数据完成更新
	 */
	private void syncDataCompletition(UserInfo oldUser, UserInfo newUser) {
		// If the activity is already finishing, the broadcast and the main-screen message are both
		// skipped.
		if (mActivity.isFinishing()) {
			return;
		}

		// 判断用户的session是否建立
		if (Session.getInstance().isLogined()) {
			// Any exception while notifying still finishes the activity so the login screen is not
			// left open.
			try {
				// 广播登录成功
				Intent intent = new Intent();
				intent.setAction("action_login_success");
				intent.putExtra("uid", newUser.uid);
				WaquApplication.getInstance().sendBroadcast(intent);

				// 通知主界面更新Session数据
				if (WaquApplication.getInstance().getMainMessageHandler() != null) {
					Message message = new Message();
					message.what = MainTabActivity.MESSAGE_SWITCH_FROFILE_SUCCESS;
					// MESSAGE_SWITCH_FROFILE_SUCCESS carries both users so the main screen can move session data
					// from old to new.
					Bundle bundle = new Bundle(2);
					bundle.putSerializable("old_user", oldUser);
					bundle.putSerializable("new_user", newUser);
					message.setData(bundle);
					WaquApplication.getInstance().getMainMessageHandler().sendMessage(message);
				}
				mActivity.finish();
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.finish();
			}
		} else {
			mActivity.finish();
		}
	}

	/**
	 * 隐藏进度条
	 */
	private void hideProDialog() {
		// The isFinishing check avoids dismissing the dialog on an activity that is going away.
		if (mLoginProBar != null && !mActivity.isFinishing() && mLoginProBar.isShowing()) {
			mLoginProBar.dismiss();
		}
	}

	/**
	 * 展示进度条
	 */
	private void showProDialog() {
		if (mLoginProBar == null && !mActivity.isFinishing()) {
			mLoginProBar = ProgressDialog.show(mActivity, null, "正在登录...", false, false);
		}
	}
	
	public void loginTencentWebView() {
		checkLiveStatus();
		showProDialog();
		// Credentials are rebuilt from the "save_tencent_*" prefs with channel "01", the same as
		// QQ SSO; missing values become "" and expiry 0L.
		AuthUserInfo userInfo = new AuthUserInfo("01",
				PrefsUtil.getCommonStringPrefs("save_tencent_login_open_id", ""),
				PrefsUtil.getCommonStringPrefs("save_tencent_user_nickname", ""),
				PrefsUtil.getCommonStringPrefs("save_tencent_user_logo", ""),
				PrefsUtil.getCommonStringPrefs("save_tencent_login_access_token", ""), "", "",
				PrefsUtil.getCommonLongPrefs("save_tencent_login_expires", 0L));
		AccountAction.getInstance().didLogin(userInfo, this);
	}

	@Override
	public void authSuccess(AuthUserInfo userInfo) {
		// checkLiveStatus runs before the server login, so the live refresh message is sent even
		// if didLogin later fails.
		checkLiveStatus();
		showProDialog();
		AccountAction.getInstance().didLogin(userInfo, this);
	}

	@Override
	public void authFail(int what) {
		// A QQ SSO auth failure silently falls back to web login and keeps loginType 2. Other
		// types show a toast and log, for example "auth_fail_3_5" for Weibo with what 5.
		if(loginType != TYPE_QQ) {
			Toast.makeText(mActivity, "认证失败，请重新登录", Toast.LENGTH_SHORT).show();
			eventLoginResult(0, "auth_fail_" + loginType + "_" + what);
		} else {
			TencentLoginWebViewAtivity.invoke(mActivity);
		}
	}

	@Override
	public void onLoginSuccess(UserInfoContent userInfoContent) {
		hideProDialog();
		// A null reply, a false success flag or a missing user all count as failure. The server
		// msg is shown unless null or empty, and the event uses the fixed code 2000.
		if (userInfoContent == null || !userInfoContent.success || userInfoContent.user == null) {
			String msg = userInfoContent == null ? "登录失败，请重新登录" : userInfoContent.msg;
			CommonUtil.showToast(StringUtil.isNull(msg) ? "登录失败，请重新登录" : msg);
			eventLoginResult(0, "login_fail_" + loginType + "_" + 2000);
			return;
		}
		checkUserStatus(userInfoContent.user);
	}

	@Override
	public void onLoginFail(int what) {
		hideProDialog();
		// Differs from onLoginAuthFailure only in the event prefix, "login_fail_" versus
		// "login_fail_auth_".
		Toast.makeText(mActivity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
		eventLoginResult(0, "login_fail_" + loginType + "_" + what);
	}

	@Override
	public void onLoginAuthFailure(int what) {
		hideProDialog();
		Toast.makeText(mActivity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
		eventLoginResult(0, "login_fail_auth_" + loginType + "_" + what);
	}

	/**
	 * Callers pass 1 for success and 0 for failure as "lr"; "spos" comes from the activity at call
	 * time.
	 */
	private void eventLoginResult(int loginResult, String infoMessage) {
		Analytics.getInstance().event("lginr", 
				"lr:" + loginResult,
				"finfo:" + infoMessage,
				"spos:" + mActivity.getSpos());
	}
}
