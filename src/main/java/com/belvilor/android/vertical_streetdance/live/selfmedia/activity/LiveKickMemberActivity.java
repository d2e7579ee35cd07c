/*
 * Hosts two tabs of LiveKickMemberFragment for one live session, one built with "live_kick" and
 * one with "live_kick_forever", under a sliding page indicator. initView builds the fragment array
 * once and gives it to a FragmentStatePagerAdapter, which takes its titles from the tab_kick
 * string array. The TAB_ constants index both. On each page selection the listener pauses the
 * neighbouring fragments and resumes the selected one.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.fragment.LiveKickMemberFragment;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class LiveKickMemberActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These indexes pick fragments in mFragments and must match the order of the tab_kick titles.
	 */
	public static final int TAB_KICK = 0;
	public static final int TAB_KICK_FOREVER = 1;
	private PageSlidingIndicator mIndicator;
	private ViewPager mViewPager;
	private TabPageIndicatorAdapter mTabAdapter;
	//各个tab的Fragment
	private BaseFragment[] mFragments;
	/**
	 * Read from the intent and passed to both fragments. It may be null, and onResume then logs an
	 * empty info field.
	 */
	private Live mLive;

	public static void invoke(Context context, Live live) {
		Intent intent = new Intent(context, LiveKickMemberActivity.class);
		intent.putExtra("extra_live", live);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.enableAnalytics(false);
		setContentView(R.layout.live_kick_activity);
		mLive = (Live) this.getIntent().getSerializableExtra("extra_live");
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts after super.onResume in this activity.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:paudience", 
				"rseq:" + this.getReferSeq(), "info:" + (mLive == null ? "" : mLive.lsid));
	}
	
	@Override
	public String getRefer() {
		return "kick_list";
	}
	
	private void initView() {
		mTitleBar.setActionVisible(false);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("踢人列表");
		mIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mIndicator.setShouldExpand(true);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		// The titles are set before setAdapter because getPageTitle indexes them by position. The
		// array needs at least as many entries as there are fragments.
		mTabAdapter.mTitles = getResources().getStringArray(R.array.tab_kick);
		// The size 2 matches the two TAB_ constants, and getCount reports this length.
		mFragments = new BaseFragment[2];
		mFragments[TAB_KICK] = LiveKickMemberFragment.getInstance(mLive, "live_kick");
		mFragments[TAB_KICK_FOREVER] = LiveKickMemberFragment.getInstance(mLive, "live_kick_forever");
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		// The page listener is registered on the indicator, which was attached to the pager just
		// above.
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// For example, selecting position 1 pauses fragment 0. Position 2 is skipped because
			// it is not below the length of 2. Fragment 1 is then resumed.
			if (position - 1 >= 0) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length) {
				mFragments[position + 1].onFragmentPause();
			}
			mFragments[position].onFragmentResume();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Reports zero pages while the fragment array has not been built.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			// Returns the prebuilt instance for the tab, so each tab keeps the same fragment
			// object.
			return mFragments[index];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
