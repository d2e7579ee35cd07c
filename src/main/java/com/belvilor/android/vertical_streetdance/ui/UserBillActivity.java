/*
 * Shows three bill lists (recharge, cash, income) as tabs in a view pager, each a
 * UserBillListFragment keyed by one TYPE_ constant. The title-bar clear button acts on the current
 * tab. It shows a toast when that tab has no data; otherwise a confirm dialog clears the
 * fragment's list and starts a request. Changing pages pauses the neighbouring fragments and
 * resumes the selected one. The source refer is kept for page analytics and exposed through
 * getSourceRefer.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.UserBillListFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

/**
 * 我的账单
 *
 */
public class UserBillActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab type keys passed to the fragments. Only TYPE_INCOME, when matched against the bill_type
	 * extra, selects a starting tab.
	 */
	public static String TYPE_RECHARGE = "recharge";
	public static String TYPE_CASH = "cash";
	public static String TYPE_INCOME = "income";
	private CommonDialog mCommonDialog;
	private BaseFragment[] mFragments;
	private CustomViewPager mViewPager;
	private String mSourceRefer;
	// 指定在哪一个标签页
	private String mBillType;

	public static void invoke(Context activity,String sourceRefer) {
		Intent intent = new Intent(activity, UserBillActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		activity.startActivity(intent);
	}

	/**
	 * 指定在哪一个账单标签
	 * @param activity
	 * @param sourceRefer
	 * @param billType
	 */
	public static void invoke(Context activity,String sourceRefer, String billType) {
		Intent intent = new Intent(activity, UserBillActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		intent.putExtra("bill_type", billType);
		activity.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "recharge_his";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_bill_detail);
		initExtra();
		initView();
	}

	private void initExtra() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			mSourceRefer = intent.getStringExtra("source_refer");
			mBillType = intent.getStringExtra("bill_type");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + (StringUtil.isNull(mSourceRefer) ? "" : mSourceRefer), "rseq:" + getReferSeq());
	}

	public String getSourceRefer () {
		return mSourceRefer;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	private void initView() {
		mTitleBar.mTitleContent.setText("我的账单");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_clear_bill);
		mTitleBar.mImageAction.setOnClickListener(this);

		// Array index is tab order: 0 recharge, 1 cash, 2 income. onClick, showClearDialog and
		// clearBillData rely on these indices for their texts and their 0..2 bounds.
		mFragments = new BaseFragment[3];
		mFragments[0] = UserBillListFragment.getInstance(UserBillActivity.TYPE_RECHARGE);
		mFragments[1] = UserBillListFragment.getInstance(UserBillActivity.TYPE_CASH);
		mFragments[2] = UserBillListFragment.getInstance(UserBillActivity.TYPE_INCOME);
		PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		TabPageIndicatorAdapter pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(mViewPager);
		indicator.setShouldExpand(true);
		indicator.setTextSizeId(R.dimen.text_size_mid);
		// Only "income" moves the start page, to index 2. Any other value, including null, leaves
		// the pager on the first tab.
		if (TYPE_INCOME.equals(mBillType)) {
			indicator.setCurrentItem(2, false);
		}
		indicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view == mTitleBar.mImageAction) {
			int position = mViewPager.getCurrentItem();
			if (mFragments == null || position < 0 || position > 2) {
				return;
			}
			// A missing fragment counts as empty. The toast text follows the position: 0 (default)
			// recharge, 1 cash, 2 income.
			if (mFragments[position] == null || ((UserBillListFragment) mFragments[position]).isDataEmpty()) {
				String msg = "还没有充值记录";
				if (position == 1) {
					msg = "还没有提现记录";
				} else if (position == 2) {
					msg = "还没有收益记录";
				}
				CommonUtil.showToast(msg);
				return;
			}
			showClearDialog();
		}
	}

	private void showClearDialog() {
		// The dialog is created once and reused; its title, message and listeners are reset for
		// the current tab on each show.
		if (mCommonDialog == null) {
			mCommonDialog = new CommonDialog(UserBillActivity.this);
		}
		String title = "清空充值账单";
		String msg = "充值账单清空后无法恢复,确认清空?";
		if (mViewPager.getCurrentItem() == 1) {
			title = "清空提现账单";
			msg = "提现账单清空后无法恢复,确认清空?";
		} else if (mViewPager.getCurrentItem() == 2) {
			title = "清空收益账单";
			msg = "收益账单清空后无法恢复,确认清空?";
		}
		mCommonDialog.setTitle(title);
		mCommonDialog.setMessage(msg);
		mCommonDialog.setPositiveListener("清空", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.hidDialog();
				clearBillData();
			}
		});
		mCommonDialog.setCancelListener( "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommonDialog.hidDialog();
			}
		});
		mCommonDialog.showDialog();
	}

	private void clearBillData() {
		int position = mViewPager.getCurrentItem();
		// Re-reads the current tab when the clear is confirmed, with the same 0..2 bounds and null
		// check as onClick.
		if (mFragments != null && position >= 0 && position <= 2 && mFragments[position] != null) {
			((UserBillListFragment) mFragments[position]).clearBillData("all", null);
			// Its url hook returns null and every callback is empty, so the local clear above does
			// not depend on the request's outcome.
			new GsonRequestWrapper<ResultInfoContent>() {
				@Override
				protected String generalUrl() {
					return null;
				}

				@Override
				protected void onAuthFailure(int statusCode) {

				}

				@Override
				protected void onSuccess(ResultInfoContent result) {

				}

				@Override
				protected void onError(int statusCode, VolleyError volleyError) {

				}

			}.start(ResultInfoContent.class);
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Pauses only the adjacent pages. Selecting 1 pauses 0 and 2 and then resumes 1;
			// selecting 0 pauses only 1.
			if (index - 1 >= 0) {
				mFragments[index - 1].onFragmentPause();
			}
			if (index + 1 < mFragments.length) {
				mFragments[index + 1].onFragmentPause();
			}
			if (index == 0) {
				mFragments[index].onFragmentResume();
			} else {
				mFragments[index].onFragmentResume();
			}
		}

	}

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are indexed by page position, so the tab_account array needs at least as many
		 * entries as mFragments (three).
		 */
		public String[] mTitles = getResources().getStringArray(R.array.tab_account);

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
	}
}
