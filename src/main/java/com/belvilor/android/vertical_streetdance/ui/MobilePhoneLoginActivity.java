/*
 * Signs a user in with a phone number and a verification code requested for that number, then
 * returns the resulting user data to the screen that started it. Tapping the get-code view checks
 * the network and the phone format and requests a code. Any response that reaches onSuccess starts
 * a once-per-second timer task, which counts the view's label down on the UI thread and re-enables
 * it at the end. Tapping submit checks the phone and code and posts them. A successful response
 * that includes a user finishes the screen with RESULT_OK and the content under "user_content".
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.JSONObjectRequestWrapper;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.UserInfoContent;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MobilePhoneLoginActivity extends BaseActivity implements View.OnClickListener {
	private UserInfoContent mUserInfoContent;

	private EditText mPhoneNumEt;
	private EditText mAuthCodeEt;

	private TextView mGetAuthCodeTv;
	private TextView mSubmitTv;
	private TextView mAgreementTv;

	private ProgressDialog mLoginProBar;
	private Timer mVerifyCodeTimer;
	/**
	 * Seconds left before another code may be requested; set to AUTO_CODE_COUNT_DOWN on a code
	 * response and decremented only by VerifyTimerTask on the UI thread.
	 */
	private int mLimitTime = 0;
	private static final int AUTO_CODE_COUNT_DOWN = 30;

	private String mSourceRefer = "";

	@Override
	public String getRefer() {
		return "p_mo_login";
	}

	/**
	 * Starts the screen for a result with request code 119, so the caller receives the user
	 * content in its onActivityResult only when login succeeds.
	 */
	public static void invoke(Activity context, String refer) {
		Intent it = new Intent(context, MobilePhoneLoginActivity.class);
		it.putExtra("source_refer", refer);
		context.startActivityForResult(it, 119);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_mobile_phone_login);
		
		setStatusBar(getResources().getColor(R.color.bg_main));
		
		initExtra();
		initView();
		setListeners();
	}

	private void initExtra() {
		Intent it = getIntent();
		if (it != null) {
			// getStringExtra returns null when the extra is absent, so mSourceRefer can end up
			// null despite its empty default.
			mSourceRefer = it.getStringExtra("source_refer");
		}
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.setTitleBgResource(R.color.bg_main);
		mPhoneNumEt = (EditText) findViewById(R.id.tv_phone_number);
		mAuthCodeEt = (EditText) findViewById(R.id.tv_auth_code);

		mGetAuthCodeTv = (TextView) findViewById(R.id.tv_get_num);
		mSubmitTv = (TextView) findViewById(R.id.tv_submit);
		mAgreementTv = (TextView) findViewById(R.id.tv_agreement);
	}

	private void setListeners() {
		mSubmitTv.setOnClickListener(this);
		mGetAuthCodeTv.setOnClickListener(this);
		mAgreementTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the three views registered in setListeners; clicks
		// from any other view do nothing.
		if (v == mSubmitTv) {
			doLogin();
		} else if (v == mGetAuthCodeTv) {
			getVerifyCode();
		} else if (v == mAgreementTv) {
			Message message = new Message();
			message.title = "使用协议";
			message.url = WaquAPI.getInstance().USER_PHONE_LOGIN_AGREEMENT;
			CommonWebviewActivity.invoke(mContext, message);
		}
	}

	private void getVerifyCode() {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(getString(R.string.no_net_error));
			return;
		}
		final String phone = mPhoneNumEt.getText().toString().trim();
		if (!CommonUtil.isMobilePhone(phone)) {
			CommonUtil.showToast("手机号格式非法");
			return;
		}
		// Disabled before the request so repeated taps cannot send overlapping requests; both
		// failure callbacks re-enable it, and on success the countdown re-enables it.
		mGetAuthCodeTv.setEnabled(false);
		new JSONObjectRequestWrapper() {
			@Override
			protected String generalUrl() {
				ParamBuilder params = new ParamBuilder();
				params.append("phone", phone);
				return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_GET_LOGIN_CODE);
			}

			@Override
			protected void onAuthFailure(int errorNo) {
				CommonUtil.showToast("手机验证出错");
				mGetAuthCodeTv.setEnabled(true);
			}

			@Override
			protected void onError(int errorNo, VolleyError error) {
				CommonUtil.showToast("手机验证出错");
				mGetAuthCodeTv.setEnabled(true);
			}

			@Override
			protected void onSuccess(JSONObject response) {
				LogUtil.d("-----> getVerifyCode : " + response);
				// The countdown starts on every response that reaches here, even when "success" is
				// false, so the user must wait before asking again.
				mLimitTime = AUTO_CODE_COUNT_DOWN;
				mVerifyCodeTimer = new Timer(true);
				// Zero delay makes the first tick run at once: with a count of 30, the label shows
				// 29 immediately, and the view is re-enabled on the 30th tick, about 29 seconds
				// later.
				mVerifyCodeTimer.schedule(new VerifyTimerTask(), 0, 1000);
				mGetAuthCodeTv.setEnabled(false);
				// Stays as the default text when the response is null, or when it reports failure
				// without a "msg" field.
				String message = "验证码发送失败";
				if (response != null) {
					if (response.optBoolean("success")) {
						message = "验证码发送中";
					} else {
						if (response.has("msg")) {
							message = response.optString("msg");
						}
					}
				}
				CommonUtil.showToast(message);
			}
		}.start();
	}

	private void hideProDialog() {
		// Dismisses only a dialog that exists and is still showing while the activity is not
		// finishing; hideProDialog runs on every login outcome.
		if (mLoginProBar != null && !isFinishing() && mLoginProBar.isShowing()) {
			mLoginProBar.dismiss();
		}
	}

	private void showProDialog() {
		if (!isFinishing()) {
			// The last argument makes the dialog non-cancelable, so it stays until a login
			// callback hides it.
			mLoginProBar = ProgressDialog.show(MobilePhoneLoginActivity.this, null, "正在登录...", false, false);
		}
	}

	private void hideInputSoft(final View v) {
		if (v != null) {
			// The 100 ms delay defers hiding the keyboard, and the check skips it once the screen
			// is finishing.
			v.postDelayed(() -> {if (!mContext.isFinishing()) ShortcutsUtil.hideSoftInput(mContext, v);}, 100);
		}
	}

	private void doLogin() {
		if (!NetworkUtil.isConnected(this)) {
			CommonUtil.showToast(getString(R.string.no_net_error));
			return;
		}
		final String phone = mPhoneNumEt.getText().toString().trim();
		if (!CommonUtil.isMobilePhone(phone)) {
			CommonUtil.showToast("手机号格式非法");
			return;
		}
		final String verifyCode = mAuthCodeEt.getText().toString().trim();
		if (StringUtil.isNull(verifyCode)) {
			CommonUtil.showToast(mContext, "请输入验证码", Toast.LENGTH_LONG);
			return;
		}
		hideInputSoft(mAuthCodeEt);
		showProDialog();
		new GsonRequestWrapper<UserInfoContent>() {
			@Override
			protected String generalUrl() {
				return WaquAPI.getInstance().USER_MOBILE_LOGIN;
			}

			@Override
			protected ArrayMap<String, String> getPostParams() {
				// The shared base parameters from PostParams are extended with the phone number
				// and the code.
				ArrayMap<String, String> params = PostParams.getPostParams();
				params.put("phone", phone);
				params.put("code", verifyCode);
				return params;
			}

			@Override
			protected void onAuthFailure(int errorNo) {
				hideProDialog();
				CommonUtil.showToast("登录失败，请重新登录");
			}

			@Override
			protected void onError(int errorNo, VolleyError error) {
				hideProDialog();
				CommonUtil.showToast("登录失败，请重新登录");
			}

			@Override
			protected void onSuccess(UserInfoContent content) {
				mUserInfoContent = content;
				hideProDialog();
				// A null body or a false success flag counts as failure; the server's msg is shown
				// when present, otherwise the default text.
				if (mUserInfoContent == null || !mUserInfoContent.success) {
					String message = mUserInfoContent == null ? "" : mUserInfoContent.msg;
					if (!StringUtil.isNotNull(message)) {
						message = "登录失败，请重新登录";
					}
					CommonUtil.showToast(message);
					return;
				}
				// Even a successful response fails the login when it carries no user object.
				if (mUserInfoContent.user != null) {
					finish(mUserInfoContent);
				} else {
					CommonUtil.showToast("登录失败，请重新登录");
				}
			}

		}.start(Request.Method.POST, UserInfoContent.class);

	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Overload used only on successful login: it packs the content as the result and then calls
	 * the plain finish().
	 */
	private void finish(UserInfoContent content) {
		Intent it = new Intent();
		it.putExtra("user_content", content);
		setResult(Activity.RESULT_OK, it);
		finish();
	}

	private class VerifyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Counts down while more than one second remains; once the count reaches 1,
					// the next tick resets the label, enables the view and stops ticking.
					if (mLimitTime > 1) {
						mGetAuthCodeTv.setEnabled(false);
						mGetAuthCodeTv.setText("重新获取(" + (--mLimitTime) + ")");
					} else {
						mGetAuthCodeTv.setEnabled(true);
						mGetAuthCodeTv.setText("重新获取验证码");
						cancelSelf();
					}
				}
			});
		}

		private void cancelSelf() {
			// Cancels only this task, so no further ticks are scheduled on it.
			cancel();
		}
	}

}
