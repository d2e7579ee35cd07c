/*
 * Shows a tag's video feed in a pull-to-refresh list with a rolling banner on top, and only a
 * TagDetailActivity can host it. Data loads through the inner LoadDataTask: load type 1 replaces
 * the list, and type 2 appends the next page, starting at the last response's last_pos. The first
 * load fires from onCreateView if the fragment is already visible, and otherwise from
 * setUserVisibleHint; isSetVisibleHintLoaded stops a second initial load. The response kept in
 * mContent drives paging, the footer and the load-status view, and scroll direction is passed up
 * to the activity.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.TagDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public class VideoHomeFragment extends TagBaseFragment implements
		ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnMoveTouchListener {

	/**
	 * Holds the latest response and is null before any load or after a failed one; while it is
	 * null, onMore does nothing and the next URL starts at 0.
	 */
	private CardContent mContent;
	private QuickReturnListView mListView;
	private BannerView mBannerView;
	private TagDetailActivity mActivity;
	private String mSourceRefer;
	private String mNaviTag;

	/**
	 * onCreate reads these argument keys back, so the names here must match those reads.
	 */
	public static VideoHomeFragment getInstance(String naviTag, String sourceRefer) {
		VideoHomeFragment fragment = new VideoHomeFragment();
		Bundle bundle = new Bundle(2);
		bundle.putString("naviTag", naviTag);
		bundle.putString("source_refer", sourceRefer);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException for any other host type; the activity supplies the order type,
		// the follow status and the move callbacks.
		mActivity = (TagDetailActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNaviTag = getArguments().getString("naviTag");
		mSourceRefer = getArguments().getString("source_refer");
	}

	@Override
	public void onFragmentResume(long rseq) {
		super.onFragmentResume(rseq);
		if (mBannerView != null) {
			mBannerView.startRoll();
		}
		// Ends in the no-argument resume, so every resume also calls refreshData after the banner
		// restarts.
		onFragmentResume();
	}

	@Override
	public void onFragmentStart(String topRefer, long rseq) {
		super.onFragmentResume(rseq);
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + topRefer, "rseq:" + rseq);
	}
	
	@Override
	public void onFragmentPause() {
		super.onPause();
		if (mBannerView != null) {
			mBannerView.stopRoll();
		}
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused when the view is recreated. It is removed from
		// its old parent because a view that already has a parent cannot be added to another.
		if (mRootView == null) {
			initView(inflater);
			setListeners();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// Covers a visible hint set before the view existed, since setUserVisibleHint could not
		// load then while isVisible() was false.
		if (getUserVisibleHint()) {
			requestData(1);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		/** 页面可见且尚未加载时加载数据 */
		if (!isSetVisibleHintLoaded) {
			if (isVisibleToUser && isVisible()) {
				requestData(1);
				isSetVisibleHintLoaded = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	protected void initView(LayoutInflater inflater) {
		mRootView = inflater.inflate(R.layout.layer_search_result_video, null);
		mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

		mListView = (QuickReturnListView) mRootView.findViewById(R.id.v_search_list);
		mListView.setShowHeader();
		mBannerView = new BannerView(mActivity, getRefer(), "");
		// The banner is added as a header before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mBannerView);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnMoveTouchListener(this);
		// Rolls the banner only while it is on screen.
		mListView.setViewVisibleChangeListener(mBannerView, new QuickReturnListView.OnViewVisibleChangeListener() {
			@Override
			public void onViewVisibleChange(boolean isVisble) {
				if (isVisble) {
					mBannerView.startRoll();
				} else {
					mBannerView.stopRoll();
				}
			}
		});
		mAdapter = new HomeAdapter(mActivity, getRefer(), this);
		mListView.setAdapter(mAdapter);
	}

	private String getRefer() {
		return "ptag_video";
	}

	private void setListeners() {
		mListView.setOnPullDownListener(this);
		mLoadStatusView.setLoadErrorListener(this);
	}

	@Override
	public void requestData(int loadType) {
		if (mRootView == null || mActivity == null
				|| mActivity.isFinishing()) {
			return;
		}
		new LoadDataTask(loadType).start(CardContent.class);
	}

	@Override
	public void onRefresh() {
		requestData(1);
	}

	@Override
	public void onMore() {
		// Loads more only when the list has items and the last response names a next position; a
		// last_pos of -1 marks the end.
		if (mAdapter == null || mAdapter.getCount() <= 0
				|| mContent == null || mContent.last_pos == -1) {
			return;
		}
		requestData(2);
	}

	@Override
	public void onError() {
		requestData(1);
	}

	@Override
	public void onEmptyError() {

	}

	@Override
	public void onMoveUp() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.onMoveUp();
	}

	@Override
	public void onMoveDown() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.onMoveDown();
	}

	private final class LoadDataTask extends
			GsonRequestWrapper<CardContent> {

		// 1: refresh, 2: load more
		private int mLoadType = 2;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("size", 30);
			// Asks for pages of 30. Load-more starts at the previous last_pos, and a refresh, or a
			// load with no prior response, starts at 0; e.g. a load-more after a response with
			// last_pos 30 requests start=30.
			if (mContent != null && mLoadType == 2) {
				builder.append("start", mContent.last_pos);
			} else {
				builder.append("start", 0);
			}
			String api = WaquAPI.getInstance().GET_TAG_VIDEO;
			// The pcm source uses the guess endpoint and sends neither tag nor order type.
			if (mSourceRefer.equals("pcm")) {
				api = WaquAPI.getInstance().GET_GUESS_VIDEO;
			} else {
				builder.append("tag", mNaviTag);
				builder.append("ordertype", mActivity.getOrderType());
			}
			return WaquAPI.getInstance().parseGetUrl(
					builder.getParamList(), api);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// With mContent cleared, load-more stays blocked until a refresh succeeds; a failed
			// refresh also empties the list.
			mContent = null;
			isNewSearch = false;
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			if (mLoadType == 1) {
				mAdapter.clean();
				mListView.refreshComplete();
				mAdapter.notifyDataSetChanged();
				// STATUS_NET_ERROR when offline, STATUS_EMPTY otherwise.
				mLoadStatusView
						.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
										: LoadStatusView.Status.STATUS_EMPTY, mSourceRefer);
			}
		}

		@Override
		protected void onSuccess(CardContent model) {
			mContent = model;
			isNewSearch = false;
			if (mLoadType == 1) {
				// STATUS_COMPLETION is set before the data is checked; an empty result below overwrites it
				// with an error status.
				mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mSourceRefer);
				mListView.refreshComplete();
				/** 清空列表*/
				mAdapter.clean();
				mAdapter.notifyDataSetChanged();
				// Passes the follow status to the activity and shows its activity tip when the
				// response flags one.
				if (mContent != null) {
					mActivity.updateAttendStatus(mContent.isFocus);
					if (mContent.isInActivity && mActivity != null) {
						mActivity.showActivityTip();
					}
				}
			}
			mListView.loadMoreComplete();
			// A null or empty card list sets an error status only on refresh; an empty load-more
			// just hides the footer.
			if (mContent == null
					|| CommonUtil.isEmpty(mContent.cards)) {
				if (mLoadType == 1) {
					mLoadStatusView.setStatus(
							!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
									: LoadStatusView.Status.STATUS_EMPTY, mSourceRefer);
				}
				mListView.setHideFooter();
			} else {
				if (mLoadType == 1) {
					if (mBannerView != null) {
						if (CommonUtil.isEmpty(mContent.op)) {
							mBannerView.hideBanner();
						} else {
							mBannerView.setBannerList(mContent.op);
							mBannerView.startRoll();
						}
					}
					// A refresh resets the ad map and replaces the list with the cards merged by
					// AppAdUtil. A load-more appends instead, passing false and the current ad map
					// size.
					mBaiduAdMap.clear();
					mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards,
									true, mAdapter, mBaiduAdMap.size(), mContent.flowPage));
				} else {
					mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards,
									false, mAdapter, mBaiduAdMap.size(),  mContent.flowPage));
				}
				mAdapter.notifyDataSetChanged();
				// The footer shows only when another page exists and the list holds at least 20
				// rows; e.g. 30 cards with last_pos 30 show it, while last_pos -1 or 15 rows hide
				// it.
				if (mContent.last_pos != -1 && mAdapter.getCount() >= 20) {
					mListView.setShowFooter();
				} else {
					mListView.setHideFooter();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mLoadType == 1) {
				// The loading status appears only over an empty list, so refreshing keeps existing
				// rows visible.
				if (mAdapter.getCount() == 0) {
					mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
				}
				mListView.setHideFooter();
			}
		}
	}
}
