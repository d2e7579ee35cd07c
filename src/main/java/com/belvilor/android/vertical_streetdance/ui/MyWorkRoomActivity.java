/*
 * Work studio with three pages, local drafts, snaps and uploaded videos, hosted by
 * BaseViewPageActivity and opening on the snap page. It supplies a centred, non-expanding tab
 * strip, centres the title bar content and leaves the edit and select hooks empty. refreshData
 * lets callers reload whichever page is showing.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.fragments.MyLocalDraftFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyUploadFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyWorkSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class MyWorkRoomActivity extends BaseViewPageActivity {

	/**
	 * Slots in mFragments; they must line up with the order of titles returned by initIndicator:
	 * drafts, snaps, videos.
	 */
	public static int WORK_LOCAL_DRAFT = 0;
	public static int WORK_SNAP = 1;
	public static int WORK_VIDEO = 2;
	
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, MyWorkRoomActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mTitleBar.setContentLayoutCenter();
	}
	
	@Override
	protected PageSlidingIndicator getIndicator() {
		PageSlidingIndicator indicator = mTitleBar.getPageIndicator();
		indicator.setTabsContainerGravity(Gravity.CENTER_HORIZONTAL);
		// Tabs keep their own width and sit in the centre instead of stretching across the bar.
		indicator.setShouldExpand(false);
		return indicator;
	}
	
	@Override
	protected void initFragments() {
		mFragments[WORK_LOCAL_DRAFT] = MyLocalDraftFragment.getInstance();
		mFragments[WORK_SNAP] = MyWorkSnapFragment.getInstance();
		mFragments[WORK_VIDEO] = MyUploadFragment.getInstance();
	}

	@Override
	protected String[] initIndicator() {
		return new String[]{"本地草稿","剪辑", "视频"};
	}

	@Override
	protected int setCurrentItem() {
		// Opens on the middle page (snaps), not on local drafts.
		return WORK_SNAP;
	}

	@Override
	public String getRefer() {
		return "studio_draft";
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
	
	/**
	 * Reloads only the page currently showing; the other two pages are left as they are.
	 */
	public void refreshData() {
		mFragments[mViewPager.getCurrentItem()].onRefresh();
	}
}
