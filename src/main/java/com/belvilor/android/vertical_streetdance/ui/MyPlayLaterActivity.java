/*
 * A single-page watch-later list built on BaseViewPageActivity: the base class runs the pager, and
 * this subclass supplies one MyPlayLaterFragment and one title and hides the tab strip. The title
 * bar's action text switches edit mode, and select-all and delete requests are passed to the
 * current fragment. onResume logs a page start with this screen's refer, the source refer and the
 * refer sequence.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyPlayLaterFragment;

public class MyPlayLaterActivity extends BaseViewPageActivity {

	/**
	 * Slot of the only page; since setCurrentItem returns 0, every current-item lookup lands on
	 * this fragment.
	 */
	public static int MY_PLAY_LATER = 0;

	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, MyPlayLaterActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableAnalytics(false);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mAction.setVisibility(View.VISIBLE);
		mTitleBar.mAction.setText("编辑");
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mTitleContent.setText("稍后看");
		// With one page the tab strip would show a single tab, so it is hidden and the title text
		// shown instead.
		mIndicator.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tags are built as "key:value" strings, e.g. "refer:watch_later".
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "rseq:" + getReferSeq());
	}

	@Override
	protected void initFragments() {
		mFragments[MY_PLAY_LATER] = MyPlayLaterFragment.getInstance();
	}

	@Override
	protected String[] initIndicator() {
		return new String[]{"稍后看"};
	}

	@Override
	protected int setCurrentItem() {
		return 0;
	}

	@Override
	public String getRefer() {
		return "watch_later";
	}

	@Override
	public void selectedTabClick() {

	}

	@Override
	public boolean isSelectAll() {
		return mFragments[mViewPager.getCurrentItem()].isSelectAll();
	}

	@Override
	protected void onDelVideo() {
		mFragments[mViewPager.getCurrentItem()].onDelVideo();
		updataSelectStatus();
	}

	/**
	 * Null cards are ignored; the cast holds because the only page is a MyPlayLaterFragment.
	 */
	public void deleteVideo(CardContent.Card video) {
		if(video != null) {
			((MyPlayLaterFragment)mFragments[mViewPager.getCurrentItem()]).deleteVideo(video);
		}
	}

	@Override
	protected void onSelectBtnClick(boolean isSelectAll) {
		updataSelectStatus();
		mFragments[mViewPager.getCurrentItem()].onSelectAll(isSelectAll);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Other clicks are left to the base class through super.onClick above.
		if(v == mTitleBar.mAction) {
			setEditMode();
		}
	}
}
