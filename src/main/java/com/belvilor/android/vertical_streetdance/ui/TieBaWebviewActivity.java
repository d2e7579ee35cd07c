package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;

/**
 * Baidu Tieba share page: the share url of the Message opened in a web view, with the message's
 * title in the title bar.
 */
public class TieBaWebviewActivity extends BaseWebviewActivity {

	public static void invoke(Context context, Message message) {
		Intent intent = new Intent(context, TieBaWebviewActivity.class);
		intent.putExtra("extra_message", message);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview);
		mTitleBar.setActionVisible(false);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mWebView = (CommonWebView) findViewById(R.id.common_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);

		message = (Message) getIntent().getSerializableExtra("extra_message");
		if (message == null || StringUtil.isNull(message.url)) {
			finish();
			return;
		}
		mTitleBar.mTitleContent.setText(message.title);
		reLoad(message.url);
	}

	@Override
	public String getRefer() {
		return "ptbwv";
	}

	@Override
	public void setWebViewTitle(String title) {
		if (StringUtil.isNotNull(title)) {
			mTitleBar.mTitleContent.setText(title);
		}
	}
}
