/*
 * Two pages of notifications, system notices and push messages, both MySysMsgFragment instances
 * keyed by type and hosted by BaseViewPageActivity. It supplies a centred, non-expanding tab
 * strip, the two titles and page 0 as the start. The edit, select and delete hooks required by the
 * base class do nothing here.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.fragments.MySysMsgFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class MySysMsgActivity extends BaseViewPageActivity {

	/**
	 * Page slots that double as the message type passed to MySysMsgFragment.getInstance; their
	 * order must match the titles in initIndicator.
	 */
	public static int SYS_MSG = 0;
	public static int PUSH_MSG = 1;

	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, MySysMsgActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the setting is already in place while the base class's
		// creation code runs.
		this.enableAnalytics(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initFragments() {
		mFragments[SYS_MSG] = MySysMsgFragment.getInstance(SYS_MSG);
		mFragments[PUSH_MSG] = MySysMsgFragment.getInstance(PUSH_MSG);
		// The first page is resumed directly since setCurrentItem returns 0, and selecting the
		// page already showing raises no page-change callback.
		mFragments[SYS_MSG].onFragmentResume(getReferSeq());
	}

	@Override
	protected PageSlidingIndicator getIndicator() {
		PageSlidingIndicator indicator = mTitleBar.getPageIndicator();
		indicator.setTabsContainerGravity(Gravity.CENTER_HORIZONTAL);
		// Non-expanding tabs keep their own width and are grouped in the centre instead of filling
		// the bar.
		indicator.setShouldExpand(false);
		return indicator;
	}

	@Override
	protected String[] initIndicator() {
		return new String[]{"系统通知", "推送消息"};
	}

	@Override
	protected int setCurrentItem() {
		return 0;
	}

	@Override
	public String getRefer() {
		return "sys_noti";
	}

	@Override
	public void selectedTabClick() {
	}

	@Override
	public boolean isSelectAll() {
		return false;
	}

	@Override
	protected void onDelVideo() {
	}

	@Override
	protected void onSelectBtnClick(boolean isSelectAll) {
	}
}
