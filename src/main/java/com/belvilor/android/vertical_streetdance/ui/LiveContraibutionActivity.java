/*
 * Shows a two-tab contribution ranking for one user. Each tab is a
 * LiveContraibutionWebViewFragment for the same uid with index 0 or 1, paged by a CustomViewPager
 * under the title bar's indicator. The starting tab comes from the "type" extra. When the page
 * changes, the selected fragment gets onFragmentResume with refer data and its neighbours get
 * onFragmentPause.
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
import com.belvilor.android.vertical_streetdance.ui.fragments.LiveContraibutionWebViewFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

/**
 * 直播贡献榜
 */
public class LiveContraibutionActivity extends BaseActivity {
	protected PageSlidingIndicator mIndicator;
	private LiveContraibutionWebViewFragment[] mFragments;
	/**
	 * This is the starting tab index; getExtra limits it to 0 or 1 for values above 1.
	 */
	private int mType = 0;
	private String mUid;
	private String mSourceRefer;

	public static void invoke(Context context, String uid, int type, String sourceRefer) {
		Intent intent = new Intent(context, LiveContraibutionActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("type", type);
		intent.putExtra("source_refer", sourceRefer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.activity_live_contraibution_view);
		getExtra();
		initView();
	}

	private void getExtra() {
		mUid = getIntent().getStringExtra("uid");
		mType = getIntent().getIntExtra("type", 0);
		mSourceRefer = getIntent().getStringExtra("source_refer");
		// Any type above 1 falls back to the first tab, so indexing mFragments with it stays in
		// range.
		if (mType > 1) {
			mType = 0;
		}
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setShouldExpand(true);
		// Both fragments are created up front, and the adapter returns these same instances by
		// index.
		mFragments = new LiveContraibutionWebViewFragment[2];
		mFragments[0] = LiveContraibutionWebViewFragment.getInstance(mUid, 0);
		mFragments[1] = LiveContraibutionWebViewFragment.getInstance(mUid, 1);

		CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		TabPageIndicatorAdapter tabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		tabAdapter.mTitles = new String[]{"蛙币榜", "蛙钻榜"};
		viewPager.setAdapter(tabAdapter);
		mIndicator.setViewPager(viewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());

		viewPager.setCurrentItem(mType);

		// The starting tab is resumed directly here, because no page change happens when the pager
		// already sits on tab 0.
		mFragments[mType].onFragmentResume(getReferSeq(), getFragmentRefer(), mSourceRefer, "uid!" + mUid);
	}

	@Override
	public String getRefer() {
		return "fame";
	}

	private String getFragmentRefer() {
		// The refer is based on the starting type: 0 gives "fame" and 1 gives "fame_diamond".
		return mType == 0 ? "fame" : "fame_diamond";
	}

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
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		/**
		 * Returning null means the adapter keeps no fragment state, so a restored pager starts
		 * from the fragments built in initView.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Pauses the neighbouring tabs that exist and resumes the selected one. For example,
		 * selecting position 1 pauses fragment 0, finds no fragment 2, and resumes fragment 1.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position - 1 >= 0) {
				mFragments[position - 1].onFragmentPause();
			}
			if (position + 1 < mFragments.length) {
				mFragments[position + 1].onFragmentPause();
			}

			mFragments[position].onFragmentResume(getReferSeq(), getFragmentRefer(), mSourceRefer, "uid!" + mUid);
		}
	}
}
