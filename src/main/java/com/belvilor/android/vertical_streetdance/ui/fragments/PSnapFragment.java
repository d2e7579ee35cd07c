/*
 * Shows a paged, pull-to-refresh staggered grid of snap cards. The list endpoint is chosen by a
 * type code that a static factory stores in the fragment arguments, along with either an
 * identifier or an Anchor. Creating the view, error retries, refresh and reaching the list end all
 * go through LoadData. LoadData records in the shared mLoadType field whether this is a first load
 * (1) or a load more (2), then starts a LoadDataTask. The task builds its URL from mType,
 * mContent.last_pos and that field. Its callbacks clear isLoading, update the status view and
 * either replace or append the adapter's cards mixed with ads.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.MyHistoryActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

public class PSnapFragment extends BaseAdFragment implements PullToRefreshBase.OnRefreshListener,
		LoadStatusView.OnLoadErrorListener {

	/**
	 * Type codes passed to getInstance; each selects an endpoint in generalUrl and an analytics
	 * refer string in getRefer.
	 */
	public static final int USER_ATTEND_SNAP = 0;
	public static final int USER_HOT_SNAP = 1;
	public static final int RELATED_SNAP = 2;
	public static final int PERSION_SNAP = 3;
	public static final int HISTORY_SNAP = 4;
	/**
	 * Set true in onPreExecute and false in every result callback; refreshData checks it so a
	 * second request does not start while one is running.
	 */
	private boolean isLoading;
	private Activity mActivity;
	private int mType = USER_HOT_SNAP;
	/**
	 * 1 means first page or reload, 2 means next page. The task reads this field both when
	 * building its URL and in its callbacks, so it always sees the value set by the most recent
	 * LoadData call.
	 */
	private int mLoadType;
	private Anchor mAnchor;
	/**
	 * Last response that held cards; its last_pos is the start offset for the next page, and -1
	 * means the server has no more pages.
	 */
	private CardContent mContent;
	private HomeAdapter mHomeAdapter;
	private LoadStatusView mStatusView;
	private PullToRefreshStaggeredGridView mListView;
	private String mIdentify;
	private String mSourceRefer;

	/**
	 * The identifier is read back in onCreate only when the type is RELATED_SNAP.
	 */
	public static PSnapFragment getInstance(int type, String identify, String refer) {
		PSnapFragment fragment = new PSnapFragment();
		Bundle bundle = new Bundle(3);
		bundle.putInt("type", type);
		bundle.putString("identify", identify);
		bundle.putString("source_refer", refer);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The anchor is read back in onCreate only when the type is PERSION_SNAP.
	 */
	public static PSnapFragment getInstance(int type, Anchor anchor, String refer) {
		PSnapFragment fragment = new PSnapFragment();
		Bundle bundle = new Bundle(3);
		bundle.putInt("type", type);
		bundle.putSerializable("extra_anchor", anchor);
		bundle.putString("source_refer", refer);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is dereferenced directly, so the fragment must be created through one of
		// the getInstance factories.
		mType = getArguments().getInt("type");
		if (mType == RELATED_SNAP) {
			mIdentify = getArguments().getString("identify");
		} else if (mType == PERSION_SNAP) {
			mAnchor = (Anchor) getArguments().getSerializable("extra_anchor");
		}
		mSourceRefer = getArguments().getString("source_refer");
	}

	public boolean isEmpty() {
		return mHomeAdapter == null || CommonUtil.isEmpty(mHomeAdapter.getList());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The root view is kept across view recreation; a reused view is detached from its old
		// parent first, because a View can have only one parent.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.include_snap_view, container, false);
			initView(mRootView);
		}
		
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// Every view creation starts a first-page load, even when the reused view already shows
		// cards.
		LoadData(1);
		return mRootView;
	}

	private void LoadData(int loadType) {
		mLoadType = loadType;
		new LoadDataTask().start(CardContent.class);
	}

	private void initView(View view) {
		mListView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.rv_recycler);
		mStatusView = (LoadStatusView) view.findViewById(R.id.lsv_context);
		mStatusView.setLoadErrorListener(this);
		mListView.setOnRefreshListener(this);
		mHomeAdapter = new HomeAdapter(mActivity, getRefer(), this);
		mListView.setAdapter(mHomeAdapter);
	}

	public void onFragmentResume(String switchType, long rseq) {
		onFragmentResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "ptype:" + switchType,
				"rseq:" + rseq);
	}

	@Override
	public void onFragmentStart(String refer, long rseq) {
		Analytics.getInstance().onPageStart("refer:" + refer, "rseq:" + rseq);
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + rseq);
	}

	@Override
	public void refreshData() {
		// Does nothing before the view exists or while a request is in flight.
		if (mRootView == null || isLoading || mHomeAdapter == null) {
			return;
		}

		// With cards on screen, the list's pull-down refresh is triggered; an empty list loads the
		// first page directly.
		if (mHomeAdapter.getCount() != 0) {
			mListView.setPullDownRefresh();
		} else {
			LoadData(1);
		}
	}

	@Override
	public void onError() {
		LoadData(1);
	}

	@Override
	public void onEmptyError() {
		LoadData(1);
	}

	@Override
	public void onRefresh() {
		LoadData(1);
	}

	@Override
	public void onMore() {
		// A next page is requested only when cards are shown and the last response did not report
		// last_pos -1; otherwise the footer's loading state is just ended.
		if (mHomeAdapter == null || mHomeAdapter.getCount() <= 0 || mContent == null || mContent.last_pos == -1) {
			mListView.onRefreshComplete();
		} else {
			LoadData(2);
		}
	}

	private class LoadDataTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;

			// The full-screen loading status appears only over an empty list, so a refresh keeps
			// existing cards visible.
			if (mHomeAdapter != null && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Page size is 20; for example, after a response with last_pos 40, a load more sends
			// start 40 and size 20.
			pb.append("size", 20);
			if (mContent != null && mLoadType == 2) {// 加载更多
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);// 首次加载
			}

			String url;
			// RELATED_SNAP adds wid only when an identifier was given, and PERSION_SNAP adds
			// targetUid only when the anchor has a uid; unknown types fall back to the followed
			// list.
			switch (mType) {
			case USER_ATTEND_SNAP:// 关注动态列表
				url = WaquAPI.getInstance().ATTEND_SNAP_LIST;
				break;
			case USER_HOT_SNAP:// snap热门
				url = WaquAPI.getInstance().HOT_SNAP_LIST;
				break;
			case RELATED_SNAP:// snap相关
				url = WaquAPI.getInstance().RELATED_SNAP;
				if (StringUtil.isNotNull(mIdentify)) {
					pb.append("wid", mIdentify);
				}
				break;
			case PERSION_SNAP:
				url = WaquAPI.getInstance().USER_SNAP;
				if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid))
					pb.append("targetUid", mAnchor.uid);
				break;
			case HISTORY_SNAP:
				url = WaquAPI.getInstance().SNAP_HISTORY;
				break;
			default:
				url = WaquAPI.getInstance().ATTEND_SNAP_LIST;
				break;
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), url);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			isLoading = false;
			mListView.onRefreshComplete();
			// The error status is shown only when a first load leaves the list empty; on a failed
			// load more, the existing cards stay visible. STATUS_NET_ERROR means offline and
			// STATUS_EMPTY means a generic error.
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
						: LoadStatusView.Status.STATUS_EMPTY, getRefer());
				if (mActivity instanceof MyHistoryActivity) {
					((MyHistoryActivity)mActivity).hideDeleteAction();
				}
			}
		}

		@Override
		protected void onError(int status, VolleyError error) {
			isLoading = false;
			mListView.onRefreshComplete();
			// Same handling as onAuthFailure: the error status appears only for a first load that
			// leaves the list empty.
			if (mLoadType == 1 && mHomeAdapter.getCount() == 0) {
				mStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_NET_ERROR
						: LoadStatusView.Status.STATUS_EMPTY, getRefer());
				if (mActivity instanceof MyHistoryActivity) {
					((MyHistoryActivity)mActivity).hideDeleteAction();
				}
			}
		}

		@Override
		protected void onSuccess(CardContent response) {
			isLoading = false;
			mListView.onRefreshComplete();
			if (mLoadType == 1)
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			if (mContent != null && mContent.last_pos == -1) {
				mListView.setNoMoreLoad(false);
			} else {
				mListView.setNoMoreLoad(true);
			}

			// An empty or null response on a first load clears the list and shows the empty
			// status. On a load more it is ignored and mContent keeps its old last_pos, so the
			// next onMore requests the same start again.
			if (response == null || CommonUtil.isEmpty(response.cards)) {
				if (mLoadType == 1) {
					mHomeAdapter.clean();
					mHomeAdapter.notifyDataSetChanged();
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
					if (mActivity instanceof MyHistoryActivity) {
						((MyHistoryActivity)mActivity).hideDeleteAction();
					}
				}
				return;
			}

			// mContent is replaced only by responses that carry cards.
			mContent = response;
			if (!CommonUtil.isEmpty(mContent.topics)) {
				Keeper.saveTopic(mContent.topics, true);
			}
			if (!CommonUtil.isEmpty(response.cards)) {
				if (mActivity instanceof MyHistoryActivity) {
					((MyHistoryActivity)mActivity).showDeleteAction();
				}
				if (mLoadType == 1) {
					// On a first page the ad map is cleared, so the ad count passed to
					// getIncludeAdCardData is 0; a load more passes the count already placed.
					mBaiduAdMap.clear();
					mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true,
							mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
				} else {
					mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mHomeAdapter,
							mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
				}
				mHomeAdapter.notifyDataSetChanged();
				// Re-checked with the new mContent: if this page reports last_pos -1, further
				// loading is switched off.
				if (mContent != null && mContent.last_pos == -1) {
					mListView.setNoMoreLoad(false);
				} else {
					mListView.setNoMoreLoad(true);
				}
			}
		}
	}

	/**
	 * Analytics refer per type; PERSION_SNAP and any unlisted type give "pps".
	 */
	private String getRefer() {
		return mType == USER_ATTEND_SNAP ? "point_like" : mType == USER_HOT_SNAP ? "point_hot" : mType == RELATED_SNAP ? "re_interest"
				: mType == HISTORY_SNAP ? "phis_snap" : "pps";
	}
}
