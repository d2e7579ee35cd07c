/*
 * Shows the cards the user has praised in a multi-column pull-to-refresh list, fetching pages of
 * 20 from MY_PRAISE_QUDIAN_URL through the inner LoadDataTask. A type 1 task reloads from position
 * 0 and replaces the list, while type 2 continues from mContent.last_pos and appends, so mContent
 * acts as the paging cursor shared between requests. The isSetVisibleHintLoaded flag lets the
 * first load start only once: in onCreateView when the fragment is already visible, or in
 * setUserVisibleHint when it becomes visible. Pull-down, the status view's retry callbacks, and
 * refreshData on an empty adapter all start a fresh type 1 load.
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
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.puplistview.MultiColumnListView;

public class MyPraiseSnapFragment extends BaseAdFragment implements MultiColumnListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Holds the last successful response, whose last_pos drives paging. It is set to null on any
	 * failure, so the next load starts again at 0.
	 */
	private CardContent mContent;

	private LoadStatusView mStatusView;
	private MultiColumnListView mListView;
	private HomeAdapter mAdapter;
	
	private BaseActivity mContext;
	private View mRootView;

	public static MyPraiseSnapFragment getInstance() {
		return new MyPraiseSnapFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, which then serves as the context for views, network
		// checks and the adapter.
		this.mContext = (BaseActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once and reused when the view is recreated. It is detached from
		// any old parent first, because an Android view can have only one parent.
		if (mRootView == null) {
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null)
			parent.removeView(mRootView);

		if (getUserVisibleHint()) {
			new LoadDataTask(1).start(CardContent.class);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() stops a load from starting before the view exists, and the flag prevents a
		// second load once onCreateView has started one.
		if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
			new LoadDataTask(1).start(CardContent.class);
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void refreshData() {
		if (mRootView != null && mAdapter != null) {
			// When cards are already shown, refresh goes through the list's update2RefreshStatus
			// instead of starting a task directly.
			if (mAdapter.getCount() == 0) {
				new LoadDataTask(1).start(CardContent.class);
			} else {
				mListView.update2RefreshStatus();
			}
		}
	}

	private void initView() {
		mRootView = View.inflate(mContext, R.layout.layer_praise_snap_fragment, null);

		this.mListView = (MultiColumnListView) mRootView.findViewById(R.id.list);
		this.mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);

		mListView.setShowHeader();

		mAdapter = new HomeAdapter(mContext, getFragmentRefer(), this);
		mListView.setAdapter(mAdapter);
	}

	public String getFragmentRefer() {
		return "ppraise_snap";
	}

	@Override
	public void onFragmentResume(long resq) {
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "rseq:" + resq);
		onFragmentResume();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		new LoadDataTask(1).start(CardContent.class);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onMore() {
		// Load-more runs only after a successful load that left cards on screen and a last_pos
		// other than -1, which this code treats as the end of the data.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.last_pos != -1) {
			new LoadDataTask(2).start(CardContent.class);
		}
	}

	/**
	 * LoadStatusView 发生错误
	 */
	@Override
	public void onError() {
		new LoadDataTask(1).start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(1).start(CardContent.class);
	}
	
	private class LoadDataTask extends GsonRequestWrapper<CardContent> {
		
		// 1: first load, 2: load more
		private int mLoadType = 2;

		/**
		 * Type 1 is a first load or reload, and type 2 is a load-more; the field's default of 2 is
		 * always overwritten here.
		 */
		public LoadDataTask(int type) {
			mLoadType = type;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder params = new ParamBuilder();
			// For example, after a page ending at last_pos 40, a type 2 task asks for start 40 and
			// size 20, while a type 1 task always asks for start 0.
			if (mContent != null && mLoadType == 2) {
				params.append("start", mContent.last_pos);
			} else {
				params.append("start", 0);
			}
			params.append("size", 20);
			
			return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().MY_PRAISE_QUDIAN_URL);
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			// Clearing mContent on failure blocks load-more until a later load succeeds.
			mContent = null;
			mListView.setHideFooter();
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mListView.onLoadMoreComplete();
			// The error status replaces the list only when a first load leaves nothing on screen;
			// STATUS_DATA_ERROR is used when the network is connected, STATUS_NET_ERROR when it is
			// not.
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getFragmentRefer());
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
				}
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onError(int errorNo, VolleyError error) {
			// Handled the same way as onAuthFailure: paging is reset, all list loading states end,
			// and an error status appears only for an empty first load.
			mContent = null;
			mListView.setHideFooter();
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mListView.onLoadMoreComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getFragmentRefer());
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
				}
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onSuccess(CardContent content) {
			mContent = content;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mListView.onLoadMoreComplete();
			if (mLoadType == 1) {
				// A first load clears the loading status before the empty check below may replace
				// it.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
			}
			if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
				mListView.setHideFooter();
				if (mLoadType == 1) {
					if (NetworkUtil.isConnected(mContext)) {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
					} else {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
					}
				}
			} else {
				// The footer shows when more pages exist and, on a first load, the page was full.
				// For example, 12 cards with last_pos 12 hide it, while 20 cards with last_pos 20
				// show it.
				if (mContent.last_pos != -1 && (mLoadType != 1 || mContent.cards.size() >= 20)) {
					mListView.setShowFooter();
				} else {
					mListView.setHideFooter();
				}
				if (!CommonUtil.isEmpty(mContent.topics)) {
					// Topics that arrive with the cards are saved through Keeper.
					Keeper.saveTopic(mContent.topics, true);
				}
				// A first load replaces the list, while load-more appends to it.
				if (mLoadType == 1) {
					mAdapter.setList(mContent.cards);
				} else {
					mAdapter.addAll(mContent.cards);
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			// The loading spinner appears only for a first load into an empty list, so a pull-down
			// over existing cards keeps them visible.
			if (mLoadType == 1) {
				if (mAdapter.getCount() == 0) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
				}
				mListView.setHideFooter();
			}
		}
	}
}
