/*
 * Shows the private-message conversation list. The caller passes its own refer as the source_refer
 * extra. onCreate binds the list view and marks it as not inside a live room. Each onResume
 * reloads the conversations, refreshes the apply count and reports a page-start event with this
 * page's refer, the source refer and the refer sequence.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.view.ImConversationListView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 
 * @ClassName: ImConversationListActivity 
 * @Description: 对话消息Activity
 */
public class ImConversationListActivity extends BaseActivity {

	private ImConversationListView mImConversationListView;
	private String mSourceRefer = "";

	public static void invoke(Activity activity, String refer) {
		Intent intent = new Intent(activity, ImConversationListActivity.class);
		intent.putExtra("source_refer", refer);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBar();
		enableAnalytics(false);
		setContentView(R.layout.live_im_conversation_layer);
		initExtra();
		mImConversationListView = (ImConversationListView) findViewById(R.id.lv_conversition);
		mImConversationListView.setInLive(false);
	}

	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null) {
			// getStringExtra returns null when the extra is absent, which replaces the empty
			// default and shows up as "source:null" in the page-start event.
			mSourceRefer = intent.getStringExtra("source_refer");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImConversationListView.initData();
		mImConversationListView.updateApplyCount();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),"source:" + mSourceRefer, "rseq:" + getReferSeq());
	}

	@Override
	public String getRefer() {
		return "privatemsg";
	}
}
