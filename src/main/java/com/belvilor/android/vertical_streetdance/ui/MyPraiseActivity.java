/*
 * Lists what the user has praised on two pages, snaps and videos, in a CustomViewPager with tabs
 * from the title bar's sliding indicator. onCreate reads the starting page from the "tab" extra
 * and builds both fragments before the adapter so the page count is two. It then attaches the
 * listener and pager to the indicator, resumes the first fragment and moves to the requested page.
 * On each page change the neighbouring pages are paused and the selected one is resumed with the
 * refer sequence.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyPraiseSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MyPraiseVideoFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class MyPraiseActivity extends BaseActivity{

	private  PageSlidingIndicator mIndicator;
	private TabPageIndicatorAdapter mTabAdapter;
	private ViewPager mViewPager;
	private BaseFragment[] mFragments;
	/**
	 * Starting page from the "tab" extra, 0 when absent; it is not range-checked, and
	 * ViewPager.setCurrentItem clamps values outside 0..1.
	 */
	private int mTab;

	public static void invoke(Context context,int tab) {
		Intent intent = new Intent(context, MyPraiseActivity.class);
		intent.putExtra("tab", tab);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_my_praise);
		getExtra();
		initView();
	}
	
	private void getExtra() {
		// getIntent() is used without a null check.
		mTab = getIntent().getIntExtra("tab", 0);
	}
	
	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setShouldExpand(true);
		// Filled before the adapter is created and attached because getCount reads the array
		// length.
		mFragments = new BaseFragment[2];
		mFragments[0] = MyPraiseSnapFragment.getInstance();
		mFragments[1] = MyPraiseVideoFragment.getInstance();
		mTabAdapter = new TabPageIndicatorAdapter(this.getSupportFragmentManager());
		mTabAdapter.mTitles = getResources().getStringArray(R.array.my_praise);
		// The layout's v_view_pager must be a CustomViewPager or this cast throws
		// ClassCastException.
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		mIndicator.setViewPager(mViewPager);
		// Page 0 is resumed by hand because ViewPager reports onPageSelected only when the item
		// changes, so setCurrentItem(0) below raises no callback.
		mFragments[0].onFragmentResume(getReferSeq());
		mViewPager.setCurrentItem(mTab);
	}

	@Override
	public String getRefer() {
		return "ppraise_video";
	}
	
	/**
	 * Hands out the fragments built in initView by position; titles come from mTitles, which needs
	 * an entry per page.
	 */
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments[index];
		}

		@Override
		public Parcelable saveState() {
			// Null means no saved pager state is given to the framework to restore.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}


	}
	
	private class TabPageChangeListener implements
	ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * E.g. selecting page 1 pauses page 0 (there is no page 2) and resumes page 1 with the
		 * current refer sequence.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position - 1 >= 0) {
				mFragments[position - 1].onFragmentPause();
			}

			if (position + 1 < mFragments.length) {
				mFragments[position + 1].onFragmentPause();
			}
			mFragments[position].onFragmentResume(getReferSeq());
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
