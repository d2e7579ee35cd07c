/*
 * Shows the user's received comments and praises as two pages in a ViewPager, with tabs drawn by
 * the title bar's sliding indicator and an unread count on each tab read through PrefsUtil. The
 * "tab" extra picks the starting page. onCreate builds both fragments, wires the adapter and
 * indicator, then selects that page. On a page change the neighbouring fragments are paused, the
 * chosen one is resumed, and it is refreshed when its stored count is above zero. onResume and
 * onActivityResult go to whichever fragment is current, and onReceiverCallBack re-reads the
 * counts.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.receiver.MessageChangeReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.CommentPraseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

public class MyMsgActivity extends BaseActivity implements ReceiverCallBack{

	/**
	 * Page indexes; they also serve as the message type passed to CommentPraseFragment.getInstance
	 * and as the bounds of the range check in initView.
	 */
	public static final int COMMENT_ME = 0;
	public static final int PRAISE_ME = 1;

	/**
	 * Starting page, replaced by the "tab" extra in onCreate; without the extra it stays on the
	 * comments page.
	 */
	private int mTab = COMMENT_ME;

	private TabPageIndicatorAdapter mTabAdapter;
	private ViewPager mViewPager;
	private PageSlidingIndicator mIndicator;
	/**
	 * Both pages, built once in initView; the adapter, the page listener and the lifecycle
	 * forwards all index it by pager position.
	 */
	private BaseFragment[] mFragments;
	private MessageChangeReceiver mMsgChangeReceiver;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, MyMsgActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Any int is accepted here, but initView only selects a page when the value is COMMENT_ME or
	 * PRAISE_ME, so other values leave the pager on its first page.
	 */
	public static void invoke(Context context, int tab) {
		Intent intent = new Intent(context, MyMsgActivity.class);
		intent.putExtra("tab", tab);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.activity_my_msg_view);
		if(getIntent() != null){
			mTab = getIntent().getIntExtra("tab", COMMENT_ME);
		}
		initView();
		registerRecevier();
	}

	private void initView() {
		mTitleBar.setActionVisible(false);
		mTitleBar.mImageSearch.setVisibility(View.INVISIBLE);
		mIndicator = mTitleBar.getPageIndicatorMatch();
		mIndicator.setShouldExpand(true);
		mIndicator.setShowCount(true);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		mTabAdapter = new TabPageIndicatorAdapter(this.getSupportFragmentManager());
		// getPageTitle indexes this array by position, so it needs an entry for each fragment.
		mTabAdapter.mTitles = this.getResources().getStringArray(R.array.my_msg);

		// Filled before setAdapter because getCount reads mFragments.length and would report zero
		// pages while the array is null.
		mFragments = new BaseFragment[2];
		mFragments[0] = CommentPraseFragment.getInstance(COMMENT_ME);
		mFragments[1] = CommentPraseFragment.getInstance(PRAISE_ME);

		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		// The page listener is attached only after this block, so this selection does not go
		// through onPageSelected and the fragment is resumed by hand, e.g. mTab 1 jumps without
		// animation to praises and resumes it with "ppme".
		if(mTab >= COMMENT_ME && mTab <= PRAISE_ME) {
			mIndicator.setCurrentItem(mTab, false);
			((CommentPraseFragment)mFragments[mTab]).onFragmentResume((mTab == COMMENT_ME)?"pcomment":"ppme", getReferSeq());
		}
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());

		// Sets the initial badge numbers; later changes arrive through onReceiverCallBack.
		updateMsgCount();
	}

	private void registerRecevier(){
	}

	/**
	 * Missing counters read as 0, so a fresh install shows zero on both badges; the null check
	 * skips the update until initView has built the indicator.
	 */
	public void updateMsgCount(){
		if(mIndicator != null){
			mIndicator.updateCountTv(0, PrefsUtil.getCommonIntPrefs("flag_update_comment_msg_count", 0));
			mIndicator.updateCountTv(1, PrefsUtil.getCommonIntPrefs("flag_update_praise_msg_count", 0));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No null check: this relies on initView having filled both slots before the first resume.
		mFragments[mViewPager.getCurrentItem()].onFragmentResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the page currently showing receives the result; the other fragment never sees it.
		if(mFragments[mViewPager.getCurrentItem()] != null) {
			mFragments[mViewPager.getCurrentItem()].onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "pmm";
	}

	/**
	 * Serves the fragments built in initView instead of creating new ones per position.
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

		/**
		 * Returning null gives the framework no saved pager state, so nothing is restored from it
		 * later.
		 */
		@Override
		public Parcelable saveState() {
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

		@Override
		public void onPageSelected(int position) {
			// With two pages, selecting 1 pauses 0 and selecting 0 pauses 1, so only the chosen
			// page stays resumed.
			if (position - 1 >= 0) {
				mFragments[position - 1].onFragmentPause();
			}

			if (position + 1 < mFragments.length) {
				mFragments[position + 1].onFragmentPause();
			}
			// The action image is shown only on the comments page.
			if (position == 0) {
				mTitleBar.mImageAction.setVisibility(View.VISIBLE);
			} else {
				mTitleBar.mImageAction.setVisibility(View.GONE);
			}
			mFragments[position].onFragmentResume(getReferSeq());
			// A page reloads on selection only while its own stored count is positive, e.g.
			// selecting praises with a praise count of 3 calls refreshData, with 0 it does not.
			if ((position == 0 && PrefsUtil.getCommonIntPrefs("flag_update_comment_msg_count", 0) > 0 ||
				position == 1 && PrefsUtil.getCommonIntPrefs("flag_update_praise_msg_count", 0) > 0	)	&& mFragments[position] != null) {
				mFragments[position].refreshData();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onReceiverCallBack(Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			// Null intents and any other action are ignored.
			if("action_im_message_change".equals(action)){
				updateMsgCount();
			}
		}
	}

	/**
	 * 更新消息条数
	 */
	private class UpdateMsgCountReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Recounts for every broadcast delivered to it, whatever its action.
			updateMsgCount();
		}

	}
}
