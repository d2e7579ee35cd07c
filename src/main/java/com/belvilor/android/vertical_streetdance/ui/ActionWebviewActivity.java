/*
 * Shows a pushed activity or notification page in a web view. onCreate takes a PushMessageContent
 * from the intent extra "notification_extra_msg", loads its URL with the inherited reLoad, resets
 * the badge number and logs a "clv" event. When the payload or its URL is missing, it opens
 * LaunchActivity instead. finish() also opens LaunchActivity when an action id was stored and
 * WaquApplication reports a stack size of 1.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CommonWebView;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;

/**
 * 活动/通知
 */
public class ActionWebviewActivity extends BaseReceiverWebviewActivity{

	/**
	 * Set only on the path where a URL was loaded, so finish() uses it to tell that case apart
	 * from the fallback path.
	 */
	private String mActionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview);

		PushMessageContent pushMessageContent = (PushMessageContent) getIntent().getSerializableExtra("notification_extra_msg");
		if (pushMessageContent == null || StringUtil.isNull(pushMessageContent.actionUrl)) {//url不能为空
			// The fallback passes refer "pawv" and leaves the web view and its buttons unbound.
			LaunchActivity.invoke(mContext, getRefer());
		} else {
			mTitleBar.setNaviViewHide();
			mTitleBar.mTitleContent.setText(pushMessageContent.title);

			mForward = (ImageView)findViewById(R.id.forward);
			mBackward = (ImageView)findViewById(R.id.backward);
			mRefresh = (ImageView)findViewById(R.id.refresh);
			mWebView = (CommonWebView)findViewById(R.id.common_webview);
			mPBar = (ProgressBar)findViewById(R.id.progress_bar);
			// Passing this as the listener hands forward, backward and refresh taps to the
			// inherited click handling, so the views must be bound first.
			mForward.setOnClickListener(this);
			mBackward.setOnClickListener(this);
			mRefresh.setOnClickListener(this);

			mActionId = pushMessageContent.actionId;
			reLoad(pushMessageContent.actionUrl);
			BadgeNumUtil.resetBadgeNumber(this);

			// pts is sent as an empty value when the payload has no ts, so the event always
			// carries the same three fields.
			Analytics.getInstance().event("clv", "v:" + mActionId, "type:" + pushMessageContent.type, "pts:" + (StringUtil.isNull(pushMessageContent.ts) ? "" : pushMessageContent.ts));
		}
	}

	@Override
	public void finish() {
		if (StringUtil.isNotNull(mActionId)) {
			if (WaquApplication.getInstance().stackSize() == 1) {
				LaunchActivity.invoke(mContext, getRefer());
			}
		}
		super.finish();
	}

	@Override
	public String getRefer() {
		return "pawv";
	}

	@Override
	public void setWebViewTitle(String title) {
		// A page title replaces the push title only when it is non-empty; the null checks cover
		// calls made before the title bar exists.
		if (StringUtil.isNotNull(title) && mTitleBar != null && mTitleBar.mTitleContent != null) {
			mTitleBar.mTitleContent.setText(title);
		}
	}

}
