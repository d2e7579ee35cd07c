/*
 * Hosts the follow list. Its ImFriendListView is built in code rather than from a layout,
 * initialised with false and this page's refer, then asked to load data once in onCreate. Each
 * onResume reports a page-start event carrying this page's refer, the caller's source_refer extra
 * and the refer sequence.
 */
package com.belvilor.android.vertical_streetdance.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.im.view.ImFriendListView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 
 * IM好友列表
 */
public class ImFriendListActivity extends BaseActivity {

	private String mSourceRefer = "";
	
	/**
	 * Accepts any Context, and the caller's refer travels as the source_refer extra.
	 */
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, ImFriendListActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}
	
	@Override
	public String getRefer() {
		return "follow_list";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enableAnalytics(false);
		super.onCreate(savedInstanceState);
		
		initExtra();
		ImFriendListView imFriendListView = new ImFriendListView(this);
		setContentView(imFriendListView);
		imFriendListView.initView(false,getRefer());
		imFriendListView.loadData();
	}
	
	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null) {
			mSourceRefer = intent.getStringExtra("source_refer");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart(
				"refer:" + getRefer(), 
				"source:" + mSourceRefer, 
				"rseq:" + getReferSeq());
	}
}
