/*
 * Runs an OAuth implicit-grant login in a web view and then fetches the user's profile. loadUrl
 * opens the authorize page, and each page start reaches startPage, where authenticated spots the
 * callback URL and saves the access token. On success, getOpenId requests and stores the openid,
 * and getUserInfo then fetches the nickname and avatar URL. The steps pass their data through
 * PrefsUtil keys instead of fields. When both profile values are stored, the activity finishes
 * with RESULT_OK; any failure shows a toast, logs an analytics event and reloads the authorize
 * page.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 腾讯登录验证界面.
 */
public class TencentLoginWebViewAtivity extends BaseWebviewActivity {

	/**
	 * Sent as client_id in the authorize request and as oauth_consumer_key in the user-info
	 * request.
	 */
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	
	/**
	 * Redirect target. authenticated treats any page whose URL starts with this prefix as the end
	 * of the authorize step.
	 */
	private final static String CALL_BACK_URL = "http://www.videoapp.example/member/login/qq";
	public final static String AUTH_URL = "https://graph.qq.com/oauth2.0/authorize?";
	
	private final static String GET_OPENID_URL = "https://graph.qq.com/oauth2.0/me?";
	private final static String GET_USER_INFO_URL = "https://graph.qq.com/user/get_simple_userinfo?";

	private ProgressDialog mProBar;
	/**
	 * Set on every page start by startPage. When true, handleAuthResult goes on to getOpenId.
	 */
	boolean isAuthed;
	private TextView mEmptyTv;

	public static void invoke(Activity context) {
		Intent intent = new Intent(context, TencentLoginWebViewAtivity.class);
		// Started for result with request code 143. The caller receives RESULT_OK only after the
		// nickname and logo are saved.
		context.startActivityForResult(intent, 143);
	}

	@Override
	public String getRefer() {
		return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tencent_login_webview);

		mTitleBar.mTitleContent.setText("QQ\u767b\u5f55");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setImageResource(R.drawable.web_refresh_sel);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mEmptyTv = (TextView) findViewById(R.id.tv_empty_view);

		mTitleBar.mImageAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl();
			}
		});
		// Initial load. The refresh button repeats this call, which restarts the authorize step.
		loadUrl();
	}

	@Override
	public void setWebViewTitle(String title) {
		if(StringUtil.isNotNull(title) && mTitleBar != null && mTitleBar.mTitleContent != null){
			mTitleBar.mTitleContent.setText(title);
		}
	}

	private void loadUrl() {
		// Hides the overlay that showProDialog shows, so the page is visible again on a retry.
		mEmptyTv.setVisibility(View.GONE);
		String url = getUrl();
		if(StringUtil.isNotNull(url)){
			reLoad(url);
		}
	}

	private String getUrl() {
		// response_type "token" asks for the token directly in the redirect URL instead of an
		// authorization code.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("client_id", APP_ID);
		map.put("response_type", "token");
		map.put("redirect_uri", CALL_BACK_URL);
		map.put("scope", "get_user_info");
		return AUTH_URL + encodeUrl(map);
	}

	private void handleAuthResult() {
		if(isAuthed){
			getOpenId();
		} 
	}

	private void hideProDialog(){
		if(mProBar != null && !isFinishing() && mProBar.isShowing()){
			mProBar.dismiss();
		}
	}

	private void showProDialog(){
		// The dialog is created at most once per activity instance and cannot be cancelled.
		// hideProDialog dismisses it but keeps the reference, so later attempts do not show a new
		// dialog.
		if(mProBar == null && !isFinishing()){
			mProBar = ProgressDialog.show(this, null, "\u6b63\u5728\u83b7\u53d6\u7528\u6237\u4fe1\u606f...", false, false);
			mEmptyTv.setVisibility(View.VISIBLE);
		}
	}

	private void getOpenId() {
		// Reads the token that authenticated saved. An empty token counts as a failure and
		// restarts login.
		final String token = PrefsUtil.getCommonStringPrefs("save_tencent_login_access_token", "");
		LogUtil.d("----token loaded, empty = " + StringUtil.isNull(token));
		if(StringUtil.isNull(token)){
			getOpenIdError();
			return;
		}
		showProDialog();
		new StringRequestWrapper() {

			@Override
			protected String generalUrl() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("access_token", token);
				return  GET_OPENID_URL + encodeUrl(map);
			}

			@Override
			protected void onAuthFailure(int errCode) {
				hideProDialog();
				getOpenIdError();
			}

			@Override
			protected void onError(int statusCode, VolleyError error) {
				hideProDialog();
				getOpenIdError();
			}

			@Override
			protected void onSuccess(String response) {
				LogUtil.d("-----------open Id = " + response);
				if(StringUtil.isNotNull(response)){
					try {
						// The body wraps the JSON in other text, so the object is taken from the
						// first "{" to the last "}" inclusive. For example, callback(
						// {"openid":"X"} ); yields {"openid":"X"}.
						if(response.contains("{") && response.contains("}")){
							int start = response.indexOf("{");
							int end = response.lastIndexOf("}");
							String openIdUrl = response.substring(start, end + 1);
							JSONObject object = new JSONObject(openIdUrl);
							if(object.has("openid")){
								// On success the dialog stays open; getUserInfo hides it.
								PrefsUtil.saveCommonStringPrefs("save_tencent_login_open_id", object.optString("openid"));
								getUserInfo();
							} else {
								hideProDialog();
								getOpenIdError();
							}
						} else {
							hideProDialog();
							getOpenIdError();
						}
					} catch (Exception e) {
						LogUtil.e(e);
						hideProDialog();
						getOpenIdError();
					}
				} else {
					hideProDialog();
					getOpenIdError();
				}
			}
		}.start();
	}

	public void getUserInfo() {
		final String token = PrefsUtil.getCommonStringPrefs("save_tencent_login_access_token", "");
		final String openId = PrefsUtil.getCommonStringPrefs("save_tencent_login_open_id", "");
		// Both values are read back from prefs. A missing token or openid ends the flow with the
		// user-info error.
		if(StringUtil.isNull(openId) || StringUtil.isNull(token)){
			hideProDialog();
			getUserInfoError();
			return;
		}
		new StringRequestWrapper() {
			@Override
			protected String generalUrl() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("access_token", token);
				map.put("oauth_consumer_key", APP_ID);
				map.put("openid", openId);
				return GET_USER_INFO_URL + encodeUrl(map);
			}

			@Override
			protected void onAuthFailure(int errCode) {
				hideProDialog();
				getUserInfoError();
			}

			@Override
			protected void onError(int statusCode, VolleyError error) {
				hideProDialog();
				getUserInfoError();
			}

			@Override
			protected void onSuccess(String response) {
				hideProDialog();
				if(StringUtil.isNotNull(response)){
					try {
						JSONObject object = new JSONObject(response);
						if(object.has("nickname")){
							PrefsUtil.saveCommonStringPrefs("save_tencent_user_nickname", object.optString("nickname"));
						}
						if(object.has("figureurl_qq_2")){
							PrefsUtil.saveCommonStringPrefs("save_tencent_user_logo", object.optString("figureurl_qq_2"));
						}
						// Checks the stored prefs rather than this response, so values saved by an
						// earlier login also satisfy the check.
						if(StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("save_tencent_user_nickname", "")) &&
								StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs("save_tencent_user_logo", ""))){
							setResult(RESULT_OK);
							finish();
						} else {
							getUserInfoError();
						}
					} catch (Exception e) {
						LogUtil.e(e);
						getUserInfoError();
					}
				} else {
					getUserInfoError();
				}
			}
		}.start();
	}

	/**
	 * Like getOpenIdError, this handler reloads the authorize page so the user retries from the
	 * start. Each handler logs its own finfo tag.
	 */
	private void getUserInfoError(){
		CommonUtil.showToast(this, "\u83b7\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25", Toast.LENGTH_SHORT);
		loadUrl();
		
		Analytics.getInstance().event("lginr", "lr:0", "finfo:auth_fail_4_get_info_error");
	}

	private void getOpenIdError() {
		CommonUtil.showToast(this, "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
		loadUrl();
		
		Analytics.getInstance().event("lginr", "lr:0", "finfo:auth_fail_4_get_open_id_error");
	}

	@Override
	protected void startPage(String url) {
		// Called for every page start. Most pages are neither the callback nor an error page, so
		// isAuthed becomes false and nothing else happens.
		isAuthed = authenticated(url);
		handleAuthResult();
	}

	public boolean authenticated(String url) {
		boolean flag = false;
		// On the callback URL, the "#" characters are removed and access_token is read as a Uri
		// query parameter. A non-empty token is saved and the method returns true. A callback
		// without a token shows a toast and returns false.
		if (url.startsWith(CALL_BACK_URL)) {
			// 校验结果成功处理
			if (url.contains("#access_token")) {
				Uri uri = Uri.parse(url.replace("#", ""));
				String token = uri.getQueryParameter("access_token");
				if(StringUtil.isNotNull(token)){
					PrefsUtil.saveCommonStringPrefs("save_tencent_login_access_token", token);
					flag = true;
				} else {
					CommonUtil.showToast(this, "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
					Analytics.getInstance().event("lginr", "lr:0", "finfo:auth_fail_4");
				}
			} else {
				CommonUtil.showToast(this, "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
				Analytics.getInstance().event("lginr", "lr:0", "finfo:auth_fail_4");
			}
		} else if(url.contains("error")){
			flag = true;
			CommonUtil.showToast(this, "\u8ba4\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT);
			Analytics.getInstance().event("lginr", "lr:0", "finfo:auth_fail_4");
		}
		return flag;
	}

	/**
	 * Joins key=value pairs with "&", URL-encoding the values but not the keys. Pair order follows
	 * the map's iteration, which a HashMap does not fix. For example, {"access_token":"a b"} gives
	 * "access_token=a+b". A null or empty map gives "".
	 */
	public String encodeUrl(Map<String, String> parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : parameters.keySet()) {
			if (first)
				first = false;
			else
				sb.append("&");
			sb.append(key + "=" + URLEncoder.encode(parameters.get(key)));
		}
		return sb.toString();
	} 
}
