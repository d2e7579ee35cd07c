/*
 * Shows the user's history as three swipeable tabs (full videos, articles, clips) and lets the
 * user clear the tab currently shown. initView builds the three fragments into mBaseFragments,
 * indexed by the HISTORY_* constants, hands them to a pager adapter and links the title-bar page
 * indicator to the pager. Page changes pause the neighbouring fragments and resume the selected
 * one. The title-bar action button opens a confirmation dialog. Confirming deletes local rows,
 * sends a POST request or hands off to the fragment, depending on the tab and login state, and
 * then the shown fragment reloads.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.article.ui.fragment.MyHisArticleFragment;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.MHisVideoFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.PSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHistoryActivity extends BaseActivity implements View.OnClickListener, PageSlidingIndicator.OnSelectTabClickListener {

	/**
	 * Tab positions. They double as indexes into mBaseFragments, so they must stay within 0..2 to
	 * fit the array of three and line up with the title order in the my_history string array.
	 */
	public static int HISTORY_VIDEO = 0;
	public static int HISTORY_ARTICLE = 1;
	public static int HISTORY_SNAP = 2;//趣点

	private CustomViewPager mViewPager;
	private PageSlidingIndicator mIndicator;
	/**
	 * One fragment per tab, filled once in initFragments; the adapter hands out these same
	 * instances through getItem.
	 */
	private BaseFragment[] mBaseFragments;

	/**
	 * Referrer passed in through invoke and forwarded to the first tab when it starts.
	 */
	private String mSourceRefer;

	/**
	 * Starts this screen, storing refer under the extra key that onCreate reads back.
	 */
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, MyHistoryActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_history_view);
		if (getIntent() != null) {
			mSourceRefer = getIntent().getStringExtra("source_refer");
		}
		initView();
	}

	protected void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.v_view_pager);

		// Allocated before initFragments fills it; the adapter's page count comes from this
		// length.
		mBaseFragments = new BaseFragment[3];

		mTitleBar.mImageSearch.setVisibility(View.GONE);
		// The title bar's action image becomes the clear-history button that onClick handles.
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_clear_bill);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setOnClickListener(this);
		mIndicator = mTitleBar.getPageIndicator();

		mIndicator.setTabsContainerGravity(Gravity.CENTER_HORIZONTAL);
		mIndicator.setShouldExpand(false);
		mTitleBar.setContentLayoutCenter();
		mIndicator.setOnSelectTabClickListener(this);

		// Fragments must exist before the adapter is attached, since the adapter serves them
		// straight from the array.
		initFragments();
		TabPageIndicatorAdapter indicatorAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		indicatorAdapter.mTitles = initIndicator();
		mViewPager.setAdapter(indicatorAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
		// Selecting the already-current page 0 does not dispatch onPageSelected, so the video tab
		// is started by hand below with the referrer.
		mViewPager.setCurrentItem(HISTORY_VIDEO);
		if (mBaseFragments != null && mBaseFragments[HISTORY_VIDEO] != null) {
			mBaseFragments[HISTORY_VIDEO].onFragmentStart(mSourceRefer, getReferSeq());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void initFragments() {
		mBaseFragments[HISTORY_VIDEO] = MHisVideoFragment.getInstance(HISTORY_VIDEO);
		mBaseFragments[HISTORY_ARTICLE] = MyHisArticleFragment.getInstance();
		// The clip tab gets its history mode from PSnapFragment's own constant and this activity's
		// refer value.
		mBaseFragments[HISTORY_SNAP] = PSnapFragment.getInstance(PSnapFragment.HISTORY_SNAP, "", getRefer());
	}

	private String[] initIndicator() {
		return getResources().getStringArray(R.array.my_history);
	}

	/**
	 * Fixed referrer for this screen, also handed to the clip fragment.
	 */
	@Override
	public String getRefer() {
		return "phis_video";
	}

	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mBaseFragments == null ? 0 : mBaseFragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			return mBaseFragments[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		/**
		 * Returning null gives FragmentStatePagerAdapter no saved state to restore, so pages
		 * always come from mBaseFragments.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageAction) {
			showDeleteDialog();
		}
	}

	/**
	 * The confirmation opens only when the current tab's fragment reports content; on an empty tab
	 * the button does nothing. Each fragment is cast to its concrete class, so the order set in
	 * initFragments must match these indexes.
	 */
	private void showDeleteDialog() {
		boolean show = false;
		if (mViewPager.getCurrentItem() == HISTORY_SNAP) {
			show = !((PSnapFragment) mBaseFragments[HISTORY_SNAP]).isEmpty();
		} else if (mViewPager.getCurrentItem() == HISTORY_ARTICLE) {
			show = !((MyHisArticleFragment) mBaseFragments[HISTORY_ARTICLE]).isEmpty();
		} else if (mViewPager.getCurrentItem() == HISTORY_VIDEO) {
			show = !((MHisVideoFragment) mBaseFragments[HISTORY_VIDEO]).isEmpty();
		}
		if (show) {
			final CommonDialog dialog = new CommonDialog(mContext);
			String message;
			// Picks the content kind named in the prompt; the final else covers the article tab.
			if (mViewPager.getCurrentItem() == HISTORY_VIDEO) {
				message = "看过的完整视频";
			} else if (mViewPager.getCurrentItem() == HISTORY_SNAP) {
				message = "看过的剪辑视频";
			} else {
				message = "阅读过的文章";
			}
			dialog.setMessage("确定删除所有" + message + "吗？");
			dialog.setCancelListener("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setPositiveListener("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current tab is read again when the button is pressed, so the deletion
					// follows the page shown at that moment.
					if (mViewPager.getCurrentItem() == HISTORY_SNAP) {
						deleteHisSnap();
					} else if (mViewPager.getCurrentItem() == HISTORY_VIDEO) {
						deleteHisVideo();
					} else if (mViewPager.getCurrentItem() == HISTORY_ARTICLE) {
						deleteHisArticle();
					}
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}
	}

	public void showDeleteAction() {

	}

	public void hideDeleteAction() {

	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only the pages next to the selected one are paused. For example, selecting 1 pauses
			// 0 and 2, selecting 0 pauses only 1, and selecting 2 pauses only 1; the bounds checks
			// keep indexes within 0..length-1.
			if (position-1 >= 0) {
				mBaseFragments[position-1].onFragmentPause();
			}
			if (position+1 < mBaseFragments.length) {
				mBaseFragments[position+1].onFragmentPause();
			}
			mBaseFragments[position].onFragmentResume(getReferSeq());
		}
	}

	/**
	 * Local rows are deleted in both branches. When logged in, the server copy is cleared too and
	 * the list refreshes once the reply succeeds; otherwise the list refreshes right away. The
	 * broadcast goes out immediately either way, without waiting for the server.
	 */
	private void deleteHisVideo() {
		if (Session.getInstance().isLogined()) {//登录状态请求接口，删除后台历史记录
			DaoManager.getDao(HisVideoDao.class).deleteAll();
			new DeleteHisVideoTask().start(Request.Method.POST);
		} else {//未登录状态直接删除数据
			DaoManager.getDao(HisVideoDao.class).deleteAll();
			mBaseFragments[mViewPager.getCurrentItem()].refreshData();
		}
		sendChangeHisVideoBroadcast();
	}

	private void deleteHisSnap() {
		// Clip history has no local store here, so only the server request is made, and the list
		// refreshes in its success handler.
		new DeleteHisSnapTask().start(Request.Method.POST);
	}

	/**
	 * Article deletion is left entirely to the article fragment.
	 */
	private void deleteHisArticle() {
		((MyHisArticleFragment) mBaseFragments[HISTORY_ARTICLE]).onDelVideo();
	}

	/** 发送历史视频变化广播 */
	private void sendChangeHisVideoBroadcast() {
		// Sent through the in-process LocalBroadcastManager; receivers listen for this action
		// string.
		Intent intent = new Intent("action_change_history_video");
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
	}

	/**
	 * 删除剪辑历史
	 */
	private class DeleteHisSnapTask extends StringRequestWrapper {
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().CLEAN_QUDIAN_HIS;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			return PostParams.getPostParams();
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			// Failures show a retry message when a network is available and a no-network message
			// otherwise.
			if (NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast("删除失败，请稍后重试！");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onError(int errorNo, VolleyError error) {
			if (NetworkUtil.isConnected(mContext)) {// 服务器端问题
				CommonUtil.showToast("删除失败，请稍后重试！");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onSuccess(String response) {
			try {
				JSONObject jobj = new JSONObject(response);
				// Success is judged by the presence of the key. A reply without it gives neither
				// toast nor refresh, and unparsable text shows the failure toast. The fragment
				// refreshed is the one current when the reply arrives.
				if (jobj.has("success")) {
					CommonUtil.showToast("删除成功");
					mBaseFragments[mViewPager.getCurrentItem()].refreshData();
				}
			} catch (JSONException e) {
				CommonUtil.showToast("删除失败，请稍后重试！");
				LogUtil.e(e);
			}
		}
	}


	/**
	 * Works like DeleteHisSnapTask but posts to the play-history clean endpoint; deleteHisVideo
	 * starts it only for logged-in users.
	 */
	private class DeleteHisVideoTask extends StringRequestWrapper {
		@Override
		protected String generalUrl() {
			return WaquAPI.getInstance().CLEAN_PLAY_HIS;
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			return PostParams.getPostParams();
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			if (NetworkUtil.isConnected(mContext)) {
				CommonUtil.showToast("删除失败，请稍后重试！");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onError(int errorNo, VolleyError error) {
			if (NetworkUtil.isConnected(mContext)) {// 服务器端问题
				CommonUtil.showToast("删除失败，请稍后重试！");
			} else {
				CommonUtil.showToast("网络未连接");
			}
		}

		@Override
		protected void onSuccess(String response) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.has("success")) {
					CommonUtil.showToast("删除成功");
					mBaseFragments[mViewPager.getCurrentItem()].refreshData();
				}
			} catch (JSONException e) {
				CommonUtil.showToast("删除失败，请稍后重试！");
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void selectedTabClick() {

	}
}
