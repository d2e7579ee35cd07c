/*
 * Hosts a login dialog view and a profile-switch view in one activity and shows one of them
 * according to the show type passed as an intent extra. Callers start it through invoke, which
 * stores the extras and picks the enter animation. onCreate reads the extras before building the
 * views, because the view choice depends on mShowtype. onActivityResult passes results from phone,
 * QQ and Sina logins to the login dialog view or the auth helpers. finish reports RESULT_OK only
 * for a logged-in session and mirrors the enter animation on exit.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_streetdance.content.UserInfoContent;
import com.belvilor.android.vertical_streetdance.ui.logincontrollerview.LoginDialogView;
import com.belvilor.android.vertical_streetdance.ui.logincontrollerview.SwitchProfileView;

/**
 * 根据Type选择Dialog和Activity方式展现
 */
public class LoginControllerActivity extends BaseActivity implements View.OnClickListener{

	public static final int TYPE_LOGIN_NO_CANCLE = 0;
	public static final int TYPE_LOGIN_CAN_CANCLE = 1;
	public static final int TYPE_SWITCH_PROFILE = 2;
	public static final int TYPE_LOGOUT = 3;
	private int mShowtype;
	
	public String mSourceRefer = "";
	public String spos = "";
	public Live mLive;

	public String loginTip = "";

	private SwitchProfileView mSwitchProfileView;
	private LoginDialogView mLoginDialogView;

	/**
	 * Starts the screen with request code 119, which callers match in their own onActivityResult.
	 * Switch-profile and logout slide in from the right, while both login types appear with no
	 * animation.
	 */
	public static void invoke(Activity activity, int showtype, String sourceRefer, String loginTip, String spos) {
		Intent intent = new Intent(activity, LoginControllerActivity.class);
		intent.putExtra("show_type", showtype);
		intent.putExtra("refer", sourceRefer);
		intent.putExtra("spos", spos);
		intent.putExtra("login_tip", loginTip);
		activity.startActivityForResult(intent, 119);
		if(showtype == TYPE_SWITCH_PROFILE || showtype == TYPE_LOGOUT){
			activity.overridePendingTransition(R.anim.slide_from_right, 0);
		} else {
			activity.overridePendingTransition(0, 0);
		}
	}

	/**
	 * Same as the overload above, but also serializes the Live under "live" so that initExtra can
	 * restore it into mLive; the other overload leaves mLive null.
	 */
	public static void invoke(Activity activity, int showtype, String sourceRefer, Live live, String loginTip, String spos) {
		Intent intent = new Intent(activity, LoginControllerActivity.class);
		intent.putExtra("show_type", showtype);
		intent.putExtra("refer", sourceRefer);
		intent.putExtra("spos", spos);
		intent.putExtra("login_tip", loginTip);
		intent.putExtra("live", live);
		activity.startActivityForResult(intent, 119);
		if(showtype == TYPE_SWITCH_PROFILE || showtype == TYPE_LOGOUT){
			activity.overridePendingTransition(R.anim.slide_from_right, 0);
		} else {
			activity.overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_login_controller);
		// initExtra must run before initView, because initViewBytype switches on mShowtype.
		initExtra();
		initView();
	}

	/**
	 * Nothing is written to outState and super is not called, so no view hierarchy state is kept
	 * for a restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//不保存
	}

	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null){
			// A missing show_type falls back to TYPE_LOGIN_NO_CANCLE, the login view that cannot be
			// cancelled.
			mShowtype = intent.getIntExtra("show_type", TYPE_LOGIN_NO_CANCLE);
			// These extras are null when the caller passed null or left them out, replacing the ""
			// defaults, so the analytics event would log "source:null".
			mSourceRefer = intent.getStringExtra("refer");
			spos = intent.getStringExtra("spos");
			loginTip = intent.getStringExtra("login_tip");
			mLive = (Live) intent.getSerializableExtra("live");
		}
	}

	public String getSpos(){
		return spos;
	}

	private void initView() {
		mLoginDialogView =  (LoginDialogView) findViewById(R.id.view_login_dialog);
		mSwitchProfileView = (SwitchProfileView) findViewById(R.id.view_switch_profile);
		initViewBytype();
		
	}

	private void initViewBytype() {
		// A show type outside 0 to 3 matches no case, so both views keep their layout visibility.
		switch (mShowtype) {
		case TYPE_LOGIN_NO_CANCLE:
		case TYPE_LOGIN_CAN_CANCLE:
			showLoginView();
			break;
		case TYPE_SWITCH_PROFILE:
		case TYPE_LOGOUT:
			showProfileView();
			break;
		}
	}

	public void hideControllerView(){
		mLoginDialogView.setVisibility(View.GONE);
		mSwitchProfileView.setVisibility(View.GONE);
	}

	public void showLoginView(){
		// Hiding both views first leaves only the requested view visible.
		hideControllerView();
		mLoginDialogView.setVisibility(View.VISIBLE);
		mLoginDialogView.showView();
		Analytics.getInstance().event("ps", "refer:lgtip", "source:" + mSourceRefer, "rseq:" + getReferSeq(), "spos:" + spos);
	}

	public void showProfileView(){
		hideControllerView();
		mSwitchProfileView.setVisibility(View.VISIBLE);
	}

	public int getShowType(){
		return mShowtype;
	}
	
	public boolean isSwitchProfileType(){
		return mShowtype == TYPE_SWITCH_PROFILE;
	}
	
	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while the activity is finishing are dropped without calling super.
		if (isFinishing()) {
			return;
		}
		// Request 143 with RESULT_OK continues the Tencent login in the web view; other result
		// codes do nothing.
		if (requestCode == 143) {
			if (resultCode == RESULT_OK && mLoginDialogView != null) {
				mLoginDialogView.loginTencentWebView();
			}
		} else if (mLoginDialogView != null) {
			// A phone login needs RESULT_OK and non-null data; null data is ignored, and missing
			// "user_content" fails with code 1000. checkLiveStatus runs before onLoginSuccess.
			if (resultCode == RESULT_OK && mLoginDialogView.getLoginType() == LoginDialogView.TYPE_MOBILE_PHONE) {
				if (data!= null) {
					UserInfoContent userInfoContent = (UserInfoContent) data.getSerializableExtra("user_content");
					if (userInfoContent == null) {
						mLoginDialogView.onLoginFail(1000);
					}else {
						mLoginDialogView.checkLiveStatus();
						mLoginDialogView.onLoginSuccess(userInfoContent);
					}
				}
			} else if (mLoginDialogView.getLoginType() == LoginDialogView.TYPE_QQ) {
				TencentAuth.getInstance().onActivityResult(requestCode, resultCode, data);
			} else if (mLoginDialogView.getLoginType() == LoginDialogView.TYPE_SINA) {
				SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back always goes through finish below, whatever the show type, so the result and handler
		// logic still runs.
		finish();
	}

	@Override
	public void finish() {
		// The caller only gets RESULT_OK when a session is logged in; otherwise RECORD_LIVE goes
		// to the main handler, if one exists.
		if(Session.getInstance().isLogined()){
			setResult(RESULT_OK);
		} else if (WaquApplication.getInstance().getMainMessageHandler() != null) {
			WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.RECORD_LIVE);
		}

		super.finish();
		// When the profile view is showing, the activity slides out to the right, reversing its
		// slide-in from invoke.
		if(mSwitchProfileView.getVisibility() == View.VISIBLE){
			overridePendingTransition(0, R.anim.slide_out_right);
		} else {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public String getRefer() {
		// Matches the "refer:lgtip" value logged in showLoginView.
		return "lgtip";
	}
}
