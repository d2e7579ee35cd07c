/*
 * Loads a Message's url into a transparent web view laid over a content layer, and closes when
 * that layer is tapped or when the message or url is missing. Page-start analytics use the
 * message's refer, source and info when present, falling back to "pcwv" or empty strings. The
 * share button and page titles are turned off by empty overrides, and closing uses no transition
 * animation.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

public class TurnTableWebviewActivity extends BaseReceiverWebviewActivity implements View.OnClickListener {
	private RelativeLayout mContentLayer;

	public static void invoke(Context activity, Message message) {
		Intent intent = new Intent(activity, TurnTableWebviewActivity.class);
		intent.putExtra("extra_message", message);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		initTitleBar = false;
		setContentView(R.layout.layer_turntable_webview);
		mContentLayer = (RelativeLayout) findViewById(R.id.layer_content);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		// 透明色
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// message is inherited from the base class; onResume reads it for analytics, so it must be
		// set here first.
		message = (Message) getIntent().getSerializableExtra("extra_message");
		mContentLayer.setOnClickListener(this);
		if (message != null && !StringUtil.isNull(message.url)) {
			reLoad(message.url);
		} else {
			// With no message or an empty url there is nothing to show, so the screen closes at
			// once.
			finish();
		}
	}

	@Override
	protected void onResume() {
		String refer;
		if (message != null && !StringUtil.isNull(message.refer)) {
			refer = message.refer;
		} else {
			refer = getRefer();
		}

		String sourceRefer;
		if (message != null && !StringUtil.isNull(message.source)) {
			sourceRefer = message.source;
		} else {
			sourceRefer = "";
		}

		Analytics.getInstance().onPageStart("refer:" + refer, "source:" + sourceRefer,
				"info:" + (message != null && !StringUtil.isNull(message.info) ? message.info : ""),
				"rseq:" + getReferSeq());
		super.onResume();
	}

	@Override
	public String getRefer() {
		return "pcwv";
	}
	@Override
	protected void showShareButton() {
	}

	@Override
	public void setWebViewTitle(String title) {
	}


	@Override
	public void onClick(View v) {
		// The base class handles its own views first; only a tap on mContentLayer itself closes
		// the screen.
		super.onClick(v);
		if (v == mContentLayer) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations makes the screen disappear without a transition.
		overridePendingTransition(0, 0);
	}
}
