/*
 * Loads the URL carried by a Message in a web view with forward, backward and refresh buttons, and
 * lets the user share the page from the title bar. invoke passes the Message as a serializable
 * extra; onCreate reads it back, closes the screen when it has no URL, and otherwise hands the URL
 * to the inherited reLoad. onResume reports the page start with values from the Message, and
 * onClick handles the share action while passing every other click to the parent class.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

public class CommonMouldWebviewActivity extends BaseReceiverWebviewActivity implements
		View.OnClickListener {

	public static void invoke(Context activity, Message message) {
		Intent intent = new Intent(activity, CommonMouldWebviewActivity.class);
		intent.putExtra("extra_message", message);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_common_mould_webview);
		initTitleBar = false;
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);

		message = (Message) getIntent().getSerializableExtra("extra_message");
		// A missing message or an empty URL leaves nothing to load, so the activity finishes
		// before reLoad is reached.
		if (message == null || StringUtil.isNull(message.url)) {
			finish();
			return;
		}
		reLoad(message.url);
	}

	@Override
	protected void onResume() {
		// Each value falls back when the message or the field is missing: refer to getRefer(),
		// here "pcwv", and source and info to an empty string.
		String refer = message != null && !StringUtil.isNull(message.refer) ? message.refer
				: getRefer();
		String source = message != null && !StringUtil.isNull(message.source) ? message.source : "";
		Analytics.getInstance().onPageStart("refer:" + refer, "source:" + source,
				  "info:" + (message != null && !StringUtil.isNull(message.info) ? message.info : ""),
				  "rseq:" + getReferSeq());
		super.onResume();
	}

	@Override
	public String getRefer() {
		return "pcwv";
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mAction) {
			if (null == mShareContent) {
				CommonUtil.showToast(mContext, "分享失败，请稍后重试！", Toast.LENGTH_LONG);
				return;
			} else if (StringUtil.isNotNull(mShareContent.shareCallback) && !Session.getInstance().isLogined()){
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(),
						mContext.getString(R.string.login_tip_attention_anchor), "lp");
				return;
			} else {
				ShareActivity.invoke(mContext, mShareContent, getRefer(), ShareActivity.SHARE_COMMON_TYPE);
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void showShareButton() {
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("分享");
		mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
		mTitleBar.mAction.setOnClickListener(this);
	}

	@Override
	public void setWebViewTitle(String title) {
		// Nothing changes when the title is empty or the title bar views are missing.
		if (StringUtil.isNotNull(title) && mTitleBar != null && mTitleBar.mTitleContent != null) {
			mTitleBar.mTitleContent.setText(title);
		}
	}

}
