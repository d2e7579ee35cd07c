/*
 * Hosts two tabs, a cached-videos list and a download manager, in a ViewPager driven by a sliding
 * indicator. The fragments are created once into mFragments, and the adapter returns those same
 * instances. Page changes pause the neighbouring fragments and resume the selected one. A local
 * broadcast receiver, registered in initView and unregistered in onDestroy, reloads the
 * cached-videos tab whenever that action arrives.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.CacheVideosFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.DownLoadManagerFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class ZeroFlowActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * These indices match the order of mFragments built in initView.
	 */
	public static final int TAB_CACHE = 0;//缓存页
	public static final int TAB_SETTING = 1;//设置页

	private PageSlidingIndicator mIndicator;
	private ViewPager mViewPager;
	private TabPageIndicatorAdapter mTabAdapter;

	private BaseFragment[] mFragments;
	private boolean mFromUpdateTip;
	private ZeroVideoChangeReceiver mZeroVideoChangeReceiver;

	public static void invoke(Context context){
		Intent intent = new Intent(context, ZeroFlowActivity.class);
		context.startActivity(intent);
	}

	public static void invoke(Context context, boolean fromUpdateTip){
		Intent intent = new Intent(context, ZeroFlowActivity.class);
		intent.putExtra("fromUpdateTip", fromUpdateTip);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.zero_flow_activity);
		mFromUpdateTip = getIntent().getBooleanExtra("fromUpdateTip", false);
		initView();
		// Records that this screen has been opened by setting the flag once; later opens leave it
		// unchanged.
		if(!PrefsUtil.getCommonBooleanPrefs("flag_has_show_zerom_tip_up", false)) {
			PrefsUtil.saveCommonBooleanPrefs("flag_has_show_zerom_tip_up", true);
		}
	}

	protected void onResume() {
		super.onResume();
		// Reports spos 1 when the screen was opened with fromUpdateTip set, and 0 otherwise.
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"spos:" + (mFromUpdateTip ? 1 : 0));
	}

	private void initView(){
		mTitleBar.setActionVisible(false);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("自动离线");
		
		mIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mIndicator.setShouldExpand(true);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.mTitles = getResources().getStringArray(R.array.tab_cache);
		// Index 0 must stay a CacheVideosFragment, because the broadcast receiver casts that slot
		// to that type.
		mFragments = new BaseFragment[2];
		mFragments[0] = CacheVideosFragment.getInstance(getReferSeq());
		mFragments[1] = DownLoadManagerFragment.getInstance(getReferSeq());
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mZeroVideoChangeReceiver = new ZeroVideoChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_change_local_reduce");
		LocalBroadcastManager.getInstance(this).registerReceiver(mZeroVideoChangeReceiver, intentFilter);
	}

	@Override
	public String getRefer() {
		return "pzerom";
	}

	@Override
	public void onClick(View v) {
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Only the fragments next to the new position are paused. With two fragments this
			// covers every other page, so selecting 1 pauses 0 and resumes 1.
			if(position -1 >= 0){
				mFragments[position -1].onFragmentPause();
			}
			if(position +1 < mFragments.length){
				mFragments[position +1].onFragmentPause();
			}
			mFragments[position].onFragmentResume();
		}
	}
	
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		public String[] mTitles;
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
		/**
		 * Returns null, so the adapter hands back no saved fragment state for the pager to
		 * restore.
		 */
		public Parcelable saveState() {
			return null;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The null check guards against destruction before initView has registered the receiver.
		if(mZeroVideoChangeReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mZeroVideoChangeReceiver);
		}
	}

	private class ZeroVideoChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mFragments[0] != null) {
				((CacheVideosFragment)mFragments[0]).loadData();
			}
		}
	}
}
