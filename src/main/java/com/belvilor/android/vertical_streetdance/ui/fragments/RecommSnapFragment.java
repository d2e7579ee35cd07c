/*
 * Shows a paged, pull-to-refresh staggered grid of snap cards for one Topic, with the endpoint
 * chosen by the topic's cid. The first load waits until the fragment is visible to the user.
 * onCreateView loads only if the visible hint is already set; otherwise setUserVisibleHint loads
 * when the fragment becomes visible, and both paths set isSetVisibleHintLoaded so the other does
 * not repeat it. Each LoadDataTask carries its own load type (1 first page, 2 next page). On
 * success the task stores the response in mContent, and setSnapData replaces or appends adapter
 * cards mixed with ads. Scroll direction from the grid is forwarded to the hosting activity, and
 * item animation follows resume, pause and visibility.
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
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.activitys.MainSnapActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

public class RecommSnapFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener, ExtendableListView.OnMoveTouchListener {

	private boolean isLoading;
	private Topic mTopic;
	private CardContent mContent;
	private HomeAdapter mHomeAdapter;
	/**
	 * onAttach casts the host to MainSnapActivity, so attaching to any other activity throws
	 * ClassCastException.
	 */
	private MainSnapActivity mActivity;
	private PullToRefreshStaggeredGridView mListView;
	private LoadStatusView mStatusView;
	private String mSourceRefer;

	public static RecommSnapFragment getInstance(Topic topic, String refer) {
		RecommSnapFragment fragment = new RecommSnapFragment();
		Bundle bundle = new Bundle(2);
		bundle.putSerializable("extra_topic", topic);
		bundle.putString("source_refer", refer);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainSnapActivity)activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must come from getInstance; a null topic is allowed and gives the topic-detail
		// endpoint with no cid.
		mTopic = (Topic) getArguments().getSerializable("extra_topic");
		mSourceRefer = getArguments().getString("source_refer");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.include_snap_view, container, false);
			initView();
		}

		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// A fragment not yet shown to the user does not fetch here; setUserVisibleHint starts the
		// load later.
		if (getUserVisibleHint()) {
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The adapter animates items only while the fragment is resumed, and stops on pause.
		if (mHomeAdapter != null) {
			mHomeAdapter.setAnimAllowedStatus(true);
		}
	}
	
	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (mHomeAdapter != null) {
			mHomeAdapter.setAnimAllowedStatus(false);
		}
	}

	private void initView() {
		mListView = (PullToRefreshStaggeredGridView) mRootView.findViewById(R.id.rv_recycler);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mHomeAdapter = new HomeAdapter(mActivity, getRefer(), this);
		mHomeAdapter.setListView(mListView);
		// With no topic, the adapter's refer cid is an empty string.
		mHomeAdapter.setReferCid(mTopic == null ? "" : mTopic.cid);
		mListView.setAdapter(mHomeAdapter);
		mListView.setOnTouchMoveListener(this);
		mListView.setOnRefreshListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false before the view is attached, so a hint that arrives earlier does
		// not load here; onCreateView then sees the hint and loads instead.
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			new LoadDataTask(1).start();
			isSetVisibleHintLoaded = true;
		}
		if (isVisibleToUser && mHomeAdapter != null) {
			mHomeAdapter.setAnimAllowedStatus(true);
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onFragmentStart(String refer, long resq) {
		Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + resq);
	}

	@Override
	public void onFragmentResume(long resq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + resq);
	}

	@Override
	public void refreshData() {
		if (mRootView == null || isLoading || mHomeAdapter == null) {
			return;
		}

		if (mHomeAdapter.getCount() != 0) {
			mListView.setPullDownRefresh();
		} else {
			new LoadDataTask(1).start();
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
		// A next page is requested only when cards are shown and the last response did not report
		// last_pos -1; otherwise the footer's loading state is just ended.
		if (mHomeAdapter == null || mHomeAdapter.getCount() <= 0 || mContent == null || mContent.last_pos == -1) {
			mListView.onRefreshComplete();
		} else {
			new LoadDataTask(2).start();
		}
	}

	@Override
	public void onMoveUp() {
		if (mActivity != null) {
			mActivity.onMoveUp();
		}
	}

	@Override
	public void onMoveDown() {
		if (mActivity != null) {
			mActivity.onMoveDown();
		}
	}

	private class LoadDataTask extends GsonRequestWrapper<CardContent> {

		/**
		 * Stored per task, so each callback handles the load type of its own request.
		 */
		private int mLoadType;

		public LoadDataTask(int loadType) {
			mLoadType = loadType;
		}

		public void start() {
			super.start(CardContent.class);
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;

			if (mHomeAdapter != null && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Page size is 30; a load more starts at the previous response's last_pos, a first
			// load at 0.
			pb.append("size", 30);
			if (mContent != null && mLoadType == 2) {// 加载更多
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);// 首次加载
			}

			String url = WaquAPI.getInstance().MAIN_NAVI_TOPIC_DETAIL;
			if (mTopic != null) {
				// A cid of "3" uses the follow endpoint plus the saved lastWatchTime preference
				// (empty if unset). A cid of "2" uses the recommend endpoint. Any other cid goes
				// to topic detail with that cid.
				if ("3".equals(mTopic.cid)) {
					pb.append("lastWatchTime", PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""));
					url = WaquAPI.getInstance().MAIN_NAVI_FOLLOW;
				} else if ("2".equals(mTopic.cid)) {
					url = WaquAPI.getInstance().MAIN_NAVI_RECOMM;
				} else {
					pb.append("cid", mTopic.cid);
					url = WaquAPI.getInstance().MAIN_NAVI_TOPIC_DETAIL;
				}
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), url);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			isLoading = false;
			mListView.onRefreshComplete();
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
						: LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onError(int status, VolleyError error) {
			isLoading = false;
			mListView.onRefreshComplete();
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
						: LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			isLoading = false;
			// Every response replaces mContent, including a null one; after a null response onMore
			// stops loading until a first load succeeds.
			mContent = response;
			mListView.onRefreshComplete();
			// A last_pos of -1 turns off further loading; any other value keeps it on.
			if (mContent != null && mContent.last_pos == -1) {// 是否还有更多
				mListView.setNoMoreLoad(false);
			} else {
				mListView.setNoMoreLoad(true);
			}
			if (mLoadType == 1)
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());

			if (mContent != null && !CommonUtil.isEmpty(mContent.topics)) {
				Keeper.saveTopic(mContent.topics, false);
			}
			if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {// 是否返回card
				setSnapData(mLoadType);
			} else if (mLoadType == 1) {
				mHomeAdapter.clean();
				mHomeAdapter.notifyDataSetChanged();
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}
	}

	private void setSnapData(int loadType) {
		if (loadType == 1) {
			// A first page clears both the ad map and the adapter, so the ad count passed in is 0;
			// a load more passes the number of ads already placed.
			mBaiduAdMap.clear();
			mHomeAdapter.clean();
			mHomeAdapter.notifyDataSetChanged();
			mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mHomeAdapter,
					mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
		} else {
			mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mHomeAdapter,
					mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
		}
		mHomeAdapter.notifyDataSetChanged();
	}

	private String getRefer() {
		// For example, a topic with cid "2" gives "psnap_2", and no topic gives "psnap_".
		return String.format("psnap_%1$s", mTopic == null ? "" : mTopic.cid);
	}
}
