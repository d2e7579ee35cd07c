/*
 * Shows a floating login panel with QQ, WeChat and Weibo buttons. It starts third-party
 * authorization through AuthHandler, or the QQ web login page when the QQ client lacks SSO, then
 * passes the returned credentials to AccountAction.didLogin with itself as the login listener. A
 * successful login response goes to checkUserStatus, which switches the session user via
 * SwitchProfileFactory; syncDataCompletition then hides the panel, tells the caller's
 * OnLoginListener and posts a delayed user-change message. loginType records the chosen channel
 * and is reused in analytics tags and in authFail to pick a fallback.
 */
package com.belvilor.android.vertical_streetdance.ui.logincontrollerview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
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
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.listener.CustomSysListener;
import com.belvilor.android.vertical_streetdance.profile.SwitchProfileFactory;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.TencentLoginWebViewAtivity;

public class LoginFloatWindowView extends RelativeLayout
		implements View.OnClickListener, OnAuthListener, LoginAction.OnLoginListener {

	private Activity mActivity;
	private TextView mQQTv;
	private TextView mWeChatTv;
	private TextView mWeiBoTv;
	public Live mLive;
	private ImageView mCancelIv;
	/**
	 * Created at most once per view by showProDialog; hideProDialog dismisses it but keeps the
	 * reference.
	 */
	private ProgressDialog mLoginProBar;
	/**
	 * Holds one of the TYPE_* codes set in onClick, and stays 0 (TYPE_WEIXIN) until a button is
	 * pressed.
	 */
	private int loginType;
	private AuthHandler mAuthHandler;
	public String mSourceRefer="",mSpos="";
	private OnLoginListener mLoginListener;

	/**
	 * These codes go into analytics strings, e.g. a failed Weibo authorization with error 5 logs
	 * finfo "auth_fail_3_5".
	 */
	public static int TYPE_WEIXIN = 0;
	public static int TYPE_QQ = 2;
	public static int TYPE_SINA = 3;
	public static int TYPE_WAP_QQ = 4;

	/**
	 * Only this constructor sets mLive, which checkLiveStatus later attaches to its RECORD_LIVE
	 * message.
	 */
	public LoginFloatWindowView(Context context,String sourceRefer,String spos,Live live,OnLoginListener loginListener) {
		super(context);
		this.mSourceRefer =sourceRefer;
		this.mSpos =spos;
		this.mLive =live;
		this.mLoginListener =loginListener;
		init(context);
	}

	public LoginFloatWindowView(Context context,String sourceRefer,String spos,OnLoginListener loginListener) {
		super(context);
		this.mSourceRefer =sourceRefer;
		this.mSpos =spos;
		this.mLoginListener =loginListener;
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity or this cast throws; dialogs, toasts and auth calls all
		// use it.
		mActivity = (Activity) context;

		mAuthHandler = new AuthHandler();
		// Inflates with this view as the parent so the lookups below find the layout's children.
		LayoutInflater.from(mActivity).inflate(R.layout.layer_login_float_window, this);
		mQQTv = (TextView) findViewById(R.id.tv_qq);
		mWeChatTv = (TextView) findViewById(R.id.tv_wechat);
		mWeiBoTv = (TextView) findViewById(R.id.tv_weibo);
		mCancelIv = (ImageView) findViewById(R.id.iv_cancel);
		registerListener();
	}

	private void registerListener() {
		mQQTv.setOnClickListener(this);
		mWeChatTv.setOnClickListener(this);
		mWeiBoTv.setOnClickListener(this);
		mCancelIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the four views registered in registerListener.
		if (v == mQQTv) {
			// If the QQ client supports SSO, QQ uses the AuthHandler flow, otherwise the web login
			// page; the analytics event is logged on both paths.
			if (TencentAuth.getInstance().isSupportSSOLogin(mActivity)) {
				loginType = TYPE_QQ;
				// Because this view is the listener, the result comes back through authSuccess or
				// authFail.
				mAuthHandler.auth(mActivity, "01",this);
			} else {
				loginType = TYPE_WAP_QQ;
				TencentLoginWebViewAtivity.invoke(mActivity);
			}
			Analytics.getInstance().event("lgin", "refer:lgtip","source:" + mSourceRefer,"target:" + loginType,
					"spos:" + mSpos);
		} else if (v == mWeChatTv) {
			loginType = TYPE_WEIXIN;
			mAuthHandler.auth(mActivity, "02",this);
			Analytics.getInstance().event("lgin", "refer:lgtip","source:" + mSourceRefer,"target:" + loginType,
					"spos:" + mSpos);
		} else if (v == mWeiBoTv) {
			// On API level 8 and below Weibo is refused with a toast, and loginType and analytics
			// are left unchanged.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
				CommonUtil.showToast(mActivity,"系统版本过低，暂不支持微博登陆",Toast.LENGTH_SHORT);
			}else{
				loginType = TYPE_SINA;
				mAuthHandler.auth(mActivity, "03",this);
				Analytics.getInstance().event("lgin", "refer:lgtip","source:" + mSourceRefer,"target:" + loginType,
						"spos:" + mSpos);
			}
		} else if (v == mCancelIv) {
			finishView();
		}
	}

	/**
	 * Only hides the view; it is not removed from its parent.
	 */
	public void finishView(){
		this.setVisibility(View.GONE);
		// Closing without a logged-in session posts RECORD_LIVE to the main handler, which then
		// has no Live object attached.
		if (!Session.getInstance().isLogined()&&WaquApplication.getInstance().getMainMessageHandler()!=null){
			WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.RECORD_LIVE);
		}
	}

	public int getLoginType(){
		return loginType;
	}


	/**
	 * Rebuilds the QQ credentials from common preferences, so they must be saved there first;
	 * missing values become empty strings and a 0 expiry. It then takes the same didLogin path as
	 * authSuccess.
	 */
	public void loginTencentWebView() {
		showProDialog();
		AuthUserInfo authUserInfo = new AuthUserInfo("01",
				PrefsUtil.getCommonStringPrefs("save_tencent_login_open_id",""),
				PrefsUtil.getCommonStringPrefs("save_tencent_user_nickname",""),
				PrefsUtil.getCommonStringPrefs("save_tencent_user_logo",""),
				PrefsUtil.getCommonStringPrefs("save_tencent_login_access_token",""),
				"","",PrefsUtil.getCommonLongPrefs("save_tencent_login_expires",0L));
		AccountAction.getInstance().didLogin(authUserInfo ,this);
	}

	@Override
	public void authSuccess(AuthUserInfo userInfo) {
		// The spinner shown here is hidden by each of the three login result callbacks.
		showProDialog();
		AccountAction.getInstance().didLogin(userInfo ,this);
	}

	@Override
	public void authFail(int error) {
		// An SSO QQ failure falls back to the web login page without a toast or a result event;
		// the other channels report failure.
		if (loginType != TYPE_QQ) {
			Toast.makeText(mActivity, "认证失败，请重新登录", Toast.LENGTH_SHORT).show();
			eventLoginResult(0, "auth_fail_" + loginType + "_" + error);
		} else {
			TencentLoginWebViewAtivity.invoke(mActivity);
		}
	}

	@Override
	public void onLoginSuccess(UserInfoContent content) {
		hideProDialog();
		// Success needs a non-null content with its success flag set and a user. Otherwise the
		// server message is shown, or the default text when it is empty, and the result is logged
		// with the fixed code 2000.
		if (content != null && content.success && content.user != null) {
			checkUserStatus(content.user);
		} else {
			String errMsg = content == null ? "登录失败，请重新登录" : content.msg;
			if (StringUtil.isNull(errMsg)) {
				errMsg = "登录失败，请重新登录";
			}
			CommonUtil.showToast(errMsg);
			eventLoginResult(0, "login_fail_" + loginType + "_" + 2000);
		}
	}

	@Override
	public void onLoginFail(int error) {
		hideProDialog();
		Toast.makeText(mActivity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
		eventLoginResult(0, "login_fail_" + loginType + "_" + error);
	}

	@Override
	public void onLoginAuthFailure(int status) {
		hideProDialog();
		Toast.makeText(mActivity, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
		eventLoginResult(0, "login_fail_auth_" + loginType + "_" + status);
	}

	public  void checkLiveStatus(){
		// Only the "plive" source re-checks live status, and it posts RECORD_LIVE with mLive, which is
		// null when the four-argument constructor was used.
		if ("plive".equals(mSourceRefer)){
			CustomSysListener.checkLiveStatus();
			if (WaquApplication.getInstance().getMainMessageHandler()!=null){
				WaquApplication.getInstance().getMainMessageHandler().sendMessage(WaquApplication.getInstance().getMainMessageHandler().obtainMessage(MainTabActivity.RECORD_LIVE,mLive));
			}
		}
	}

	/**
	 * 登录结果统计
	 */
	private void eventLoginResult(int lr, String finfo) {
		// lr is 1 on success and 0 on every failure path in this class.
		Analytics.getInstance().event("lginr", "lr:" + lr, "finfo:" + finfo,"spos:" + mSpos);
	}

	/**
	 * 隐藏加载转框
	 */
	private void hideProDialog() {
		// Skipped when the activity is finishing, so no dialog is touched on a closing window.
		if (mLoginProBar != null && !mActivity.isFinishing()) {
			if (mLoginProBar.isShowing()) {
				mLoginProBar.dismiss();
			}
		}
	}

	/**
	 * 显示加载转框
	 */
	private void showProDialog() {
		if (mLoginProBar == null && !mActivity.isFinishing()) {
			mLoginProBar = ProgressDialog.show(mActivity, null, "正在登录...",
					false, false);
		}
	}

	public void  hideCancelLogin(){
		if (mCancelIv !=null){
			mCancelIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves the room id first. If reading the current session user throws, it logs and returns
	 * without calling the listener, leaving the panel shown. Both switch outcomes end in
	 * checkLiveStatus.
	 */
	public void checkUserStatus(UserInfo userInfo){
		if (userInfo!=null) {
			//记录直播房间号
			PrefsUtil.saveCommonIntPrefs("sp_room_id", userInfo.roomId);
			UserInfo oldUser = null;
			try {
				oldUser = Session.getInstance().getUserInfo();
			} catch (IllegalUserException e) {
				LogUtil.e(e);
				return;
			}

			LiveUtil.saveBindMobileState(userInfo.compelBindMobile);
			SwitchProfileFactory.switchUser(mActivity, oldUser, userInfo,
					new SwitchProfileFactory.SwitchProfileListener() {

						@Override
						public void switchSuccess(UserInfo oldUser, UserInfo newUser) {

							eventLoginResult(1, "success_" + loginType);
							syncDataCompletition(oldUser, newUser);
							Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
							checkLiveStatus();
						}

						@Override
						public void switchFail() {
							Toast.makeText(mActivity, "切换身份失败", Toast.LENGTH_SHORT).show();
							if (mLoginListener!=null)
								mLoginListener.onLoginFail();
							checkLiveStatus();
						}
					});
		}
	}

	private void syncDataCompletition(UserInfo oldUser, UserInfo newUser) {
		// When the activity is finishing, nothing happens: the panel is not hidden and the
		// listener is not called.
		if (!mActivity.isFinishing()) {
			if (Session.getInstance().isLogined()) {
				try {
					// Clears the first-login flag only after the session reports a logged-in user.
					PrefsUtil.saveCommonBooleanPrefs("flag_first_login", false);
					if (WaquApplication.getInstance().getMainMessageHandler() != null) {
						Message msg = new Message();
						msg.what = MainTabActivity.MESSAGE_SWITCH_FROFILE_SUCCESS;
						Bundle data = new Bundle(2);
						data.putSerializable("old_user", oldUser);
						data.putSerializable("new_user", newUser);
						msg.setData(data);
						// The user-change message (MESSAGE_SWITCH_FROFILE_SUCCESS) carries both users and is posted 2 s
						// later, while finishView and the listener callback run at once.
						WaquApplication.getInstance().getMainMessageHandler()
								.sendMessageDelayed(msg, 2* 1000);
					}
					finishView();
					if (mLoginListener!=null)
						mLoginListener.onLoginSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					finishView();
					if (mLoginListener!=null)
						mLoginListener.onLoginFail();
				}
			} else {
				finishView();
				if (mLoginListener!=null)
					mLoginListener.onLoginFail();
			}

		}
	}

	/**
	 * onLoginSuccess is called only from syncDataCompletition. onLoginFail is called on a failed
	 * switch, a session that is not logged in, or an exception there. Authorization and network
	 * failures only show a toast and do not call either method.
	 */
	public interface OnLoginListener{
		public void onLoginSuccess();
		public void onLoginFail();
	}

}
