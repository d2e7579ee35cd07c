/*
 * Shows one tag's cards in a pull-to-refresh staggered grid, with a banner header, and loads them
 * page by page from a remote endpoint. Lifecycle hooks, visibility changes, the retry listener and
 * pull gestures each start a LoadDataTask. Type 1 fetches from offset 0 and replaces the list,
 * while type 2 continues from the previous response's last_pos and appends. The task's callbacks
 * update the shared mContent and isLoading fields, the status view, the banner and the adapter.
 * They also call back into the host TagDetailActivity for follow state, tips and tab switching.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.etsy.android.grid.ExtendableListView;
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
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

public class SourceFragment extends TagBaseFragment implements
		LoadStatusView.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener, ExtendableListView.OnMoveTouchListener {

	/**
	 * Read from the "naviTag" argument in onCreate and sent as the "tag" query parameter on every
	 * request.
	 */
	private String mNaviTag;
	private String mSourceRefer;
	private TagDetailActivity mActivity;

	private LoadStatusView mStatusView;
	/**
	 * Latest response; its last_pos is the paging cursor for type-2 loads, and it is replaced on
	 * every success, even by null.
	 */
	private CardContent mContent;

	private BannerView mBannerView;//头部banner
	private HomeAdapter mHomeAdapter;
	private PullToRefreshStaggeredGridView mListView;
	/**
	 * Set true when a request begins and false in each result callback.
	 */
	private boolean isLoading;

	/**
	 * Arguments must be set here, because onCreate calls getArguments() without a null check.
	 */
	public static SourceFragment getInstance(String tag, String sourceRefer) {
		SourceFragment fragment = new SourceFragment();
		Bundle bundle = new Bundle(2);
		bundle.putString("naviTag", tag);
		bundle.putString("source_refer", sourceRefer);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host is not a TagDetailActivity.
		mActivity = (TagDetailActivity) activity;
	}

	@Override
	public void requestData(int type) {
		// Skips the request until the view exists and while the host is missing or finishing.
		if (null != mRootView && mActivity != null && !mActivity.isFinishing()) {
			new LoadDataTask(type).start(CardContent.class);
		}
	}

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNaviTag = getArguments().getString("naviTag");
		mSourceRefer = getArguments().getString("source_refer");
	}

	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is inflated and wired only once and then reused across view recreation.
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.include_snap_view, container,
					false);
			initView();
		}

		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			// A reused root may still be attached to an old container, so it is detached before
			// being returned again.
			parent.removeView(mRootView);
		}

		//当前可见时直接加载，不等待setUserVisibleHint
		if (getUserVisibleHint()) {
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	private void initView() {
		mListView = (PullToRefreshStaggeredGridView) mRootView.findViewById(R.id.rv_recycler);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

		mBannerView = new BannerView(mActivity, getRefer(), "");
		mListView.addHeaderView(mBannerView);

		mHomeAdapter = new HomeAdapter(mActivity, getRefer(), this);
		mListView.setAdapter(mHomeAdapter);
		mListView.setOnRefreshListener(this);
		mStatusView.setLoadErrorListener(this);

		mListView.setOnTouchMoveListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Loads at most once: either here or in onCreateView, whichever first sees the fragment
		// visible, sets isSetVisibleHintLoaded.
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onFragmentResume(long rseq) {
		super.onFragmentResume(rseq);
		if(mBannerView != null) {
			mBannerView.startRoll();
		}
	}

	@Override
	public void onFragmentStart(String source, long rseq) {
		// Restarts the banner roll, then reports the page start with the refer, source and
		// sequence.
		onFragmentResume(rseq);
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + source, "rseq:" + rseq);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		refreshData();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if(mBannerView != null) {
			mBannerView.stopRoll();
		}
	}

	@Override
	public void onError() {
		new LoadDataTask(1).start();
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(1).start();
	}

	@Override
	public void onRefresh() {
		new LoadDataTask(1).start();
	}

	@Override
	public void onMore() {
		// Paging stops when nothing is loaded yet or the server reported the last page (last_pos
		// == -1); the pull indicator is still cleared.
		if (mHomeAdapter == null || mHomeAdapter.getCount() <= 0 || mContent == null || mContent.last_pos == -1) {
			mListView.onRefreshComplete();
			return;
		}
		new LoadDataTask(2).start();
	}

	@Override
	public void onMoveUp() {
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.onMoveUp();
		}
	}

	@Override
	public void onMoveDown() {
		if (mActivity != null && !mActivity.isFinishing()) {
			mActivity.onMoveDown();
		}
	}

	private class LoadDataTask extends GsonRequestWrapper<CardContent> {

		private int mLoadType;

		public LoadDataTask(int loadtype) {
			mLoadType = loadtype;
		}

		public void start() {
			super.start(CardContent.class);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			// The full-screen loading state is shown only for a first-page load over an empty
			// list, so refreshes keep the current cards visible.
			if (mLoadType == 1
					&& mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 30);//每页加载的数据大小
			// Example: if the previous page returned last_pos 30, a type-2 load sends start=30 and
			// size=30; a type-1 load always sends start=0.
			if (mContent != null && mLoadType == 2) {
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);
			}
			pb.append("tag", mNaviTag);
			pb.append("ordertype", mActivity.getOrderType());
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_TOPIC_SNAP);
		}

		@Override
		protected void onAuthFailure(int erroCode) {
			isLoading = false;
			isNewSearch = false;
			mListView.onRefreshComplete();
			// An error replaces the view only for a first-page load with nothing shown. It shows a
			// network error when offline and the empty state otherwise.
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onError(int erroCode, VolleyError error) {
			isLoading = false;
			isNewSearch = false;
			mListView.onRefreshComplete();
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent content) {
			isLoading = false;
			isNewSearch = false;
			mContent = content;
			mListView.onRefreshComplete();

			/** 接口返回数据 last_pos=-1,表示当前列表已经是最后一页 */
			if (mContent != null && mContent.last_pos == -1) {
				// A last_pos of -1 passes false here; any other value, or a null response, passes
				// true.
				mListView.setNoMoreLoad(false);
			} else {
				mListView.setNoMoreLoad(true);
			}
			// Only first-page loads clear the status view and refresh the host's follow state and
			// activity tip.
			if (mLoadType == 1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
				if (content != null) {
					mActivity.updateAttendStatus(content.isFocus);
					if (content.isInActivity && mActivity != null) {
						mActivity.showActivityTip();
					}
				}
			}
			if (content != null && !CommonUtil.isEmpty(content.cards)) {
				//刷新时设置头部轮播的Op
				if(mLoadType == 1 && mBannerView != null){
					if(CommonUtil.isEmpty(mContent.op)) {
						mBannerView.hideBanner();
					} else {
						mBannerView.setBannerList(mContent.op);
						mBannerView.startRoll();
					}
				}
				mHomeAdapter.setReferCid(mNaviTag);
				if (mLoadType == 1) {
					// The ad map is emptied on refresh, so the ad count passed below is 0 for a
					// first page. On appended pages it is the count accumulated so far.
					mBaiduAdMap.clear();
					// When fewer than 4 cards arrive, the host switches tab unless its source
					// refer is "pcm".
					if(mContent.cards.size() < 4 && !"pcm".equals(mActivity.getSourRefer())) {
						mActivity.changeTab();
					}
					mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
				} else {
					mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
				}
				mHomeAdapter.notifyDataSetChanged();
			} else {
				// An empty or null result on a first-page load clears the list and shows the empty
				// state. On a type-2 load the existing list is left as is.
				if (mLoadType == 1) {
					mHomeAdapter.clean();
					mHomeAdapter.notifyDataSetChanged();
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
					if(!"pcm".equals(mActivity.getSourRefer())) {
						mActivity.changeTab();
					}
				}
			}
		}
	}

	private String getRefer() {
		// This constant refer tags the status view, banner, adapter and analytics calls.
		return "ptag_snap";
	}
}
