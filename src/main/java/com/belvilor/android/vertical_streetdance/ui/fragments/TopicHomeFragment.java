/*
 * Shows one topic's paged card list for a single item type inside TopicDetailActivity, with a
 * banner as the list header. Every load goes through LoadDataTask: type 1 refreshes and replaces
 * the list, type 2 appends the next page starting at the previous response's last_pos. Refreshes
 * start on first view creation while visible, on a visibility change, on pull-down, on an
 * error-view retry, and on resume when the activity's order type differs from the one last
 * requested. mContent holds the latest response and decides whether another page may be fetched.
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
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public class TopicHomeFragment extends BaseAdFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnMoveTouchListener{

	private TopicDetailActivity mContext;
	private HomeAdapter mAdapter;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	/** topic item type 0 热门, 1 视频, 2 歌单 3 文章 4 快拍 */
	private int mType;
	private CardContent mContent;
	private BannerView mBannerView;
	private Topic mTopic;
	/**
	 * Order type used by the most recently created LoadDataTask; onFragmentResume compares it with
	 * the activity's current order type to decide whether to reload.
	 */
	private String mOrderType = "all";
	public TopicHomeFragment() {
	}

	/**
	 * onCreate reads these arguments without a null check, so the fragment must be created through
	 * this method.
	 */
	public static TopicHomeFragment getInstance(int type, Topic topic) {
		TopicHomeFragment fragment = new TopicHomeFragment();
		Bundle args = new Bundle(2);
		args.putInt("type", type);
		args.putSerializable("extra_topic", topic);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TopicDetailActivity, otherwise this cast throws ClassCastException.
		mContext = (TopicDetailActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mType = args.getInt("type");
		mTopic = (Topic) args.getSerializable("extra_topic");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation; it is detached from its old parent because
		// a view may have only one parent, and adding it again would throw IllegalStateException.
		if (mRootView == null) {
			initView();
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		// Loads immediately only when already visible; the flag stops setUserVisibleHint from
		// starting a second first load.
		if(getUserVisibleHint()){
			new LoadDataTask(1).start(CardContent.class);
			isSetVisibleHintLoaded = true;
		}
		return mRootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible() is false until the view is attached, so a hint that arrives before
		// onCreateView loads nothing here and onCreateView does the load instead.
		if(!isSetVisibleHintLoaded && isVisibleToUser && isVisible()){
			new LoadDataTask(1).start(CardContent.class);
			isSetVisibleHintLoaded = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void refreshData() {
		if (mRootView == null || mAdapter == null) {
			return;
		}
		// An empty list gets a full request; a filled list is put into its pull-to-refresh state
		// instead of requesting directly.
		if (mAdapter.getCount() == 0) {
			new LoadDataTask(1).start(CardContent.class);
		} else {
			mListView.update2RefreshStatus();
		}
	}

	private void initView() {
		mRootView = View.inflate(mContext, R.layout.layer_topic_fragment, null);
		mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
		mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
		mAdapter = new HomeAdapter(mContext, getFragmentRefer(), this);
		// With no topic the adapter gets an empty cid.
		mAdapter.setReferCid(mTopic == null ? "" : mTopic.cid);
		mBannerView = new BannerView(mContext, getFragmentRefer(), "");
		mListView.addHeaderView(mBannerView);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setOnPullDownListener(this);
		mListView.setOnMoveTouchListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	/**
	 * Maps the item type to the analytics refer string; any type other than TOPIC_VIDEO to
	 * TOPIC_SNAP, including TOPIC_HOME, falls back to "ptopic_h".
	 */
	public String getFragmentRefer() {
		// 0 热门, 1 视频, 2 歌单 3 文章 4 快拍
		return (TopicDetailActivity.TOPIC_VIDEO == mType) ? "ptopic_vi" : 
			((TopicDetailActivity.TOPIC_PLAYLIST == mType) ? "ptopic_qd" : 
			((TopicDetailActivity.TOPIC_ARTICLE == mType) ?  "ptopic_article" : 
			((TopicDetailActivity.TOPIC_SNAP == mType) ?  "ptopic_snap" : "ptopic_h")));
	}

	public void onFragmentStart(int type, String refer, long rseq, Topic topic) {
		// Overwriting the type changes both the refer string and the endpoint chosen by later
		// requests.
		mType = type;
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), 
				"source:" + refer, 
				"rseq:" + rseq, 
				"info:"+(topic==null?"":topic.cid));
	}

	@Override
	public void onFragmentResume(long rseq) {
		Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), 
				"rseq:" + rseq, 
				"info:"+(mTopic==null?"":mTopic.cid));
		super.onFragmentResume();
		if (mBannerView != null) {
			mBannerView.startRoll();
		}
		// Returns early when the order is unchanged; otherwise the whole list is reloaded with the
		// new order.
		if (mOrderType.equals(mContext.getOrderType())) {
			return;
		}
		onRefresh();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		if (mBannerView != null) {
			mBannerView.stopRoll();
		}
	}

	@Override
	public void onMoveUp() {
		if (mContext != null && !mContext.isFinishing()) {
			mContext.onMoveUp();
		}

	}

	@Override
	public void onMoveDown() {
		if (mContext != null && !mContext.isFinishing()) {
			mContext.onMoveDown();
		}
	}

	@Override
	public void onRefresh() {
		new LoadDataTask(1).start(CardContent.class);
	}

	@Override
	public void onMore() {
		// Load-more runs only after a non-empty list and a kept response whose last_pos is not -1;
		// onError sets mContent to null, so paging stays blocked until a refresh succeeds.
		if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.last_pos != -1) {
			new LoadDataTask(2).start(CardContent.class);
		}
	}

	@Override
	public void onError() {
		new LoadDataTask(1).start(CardContent.class);
	}

	@Override
	public void onEmptyError() {
		new LoadDataTask(1).start(CardContent.class);
	}

	private class LoadDataTask extends GsonRequestWrapper<CardContent> {

		// 1 refresh, 2 load more
		private int mLoadType = 2; 
		/**
		 * Creating a task records the activity's current order type into the fragment, so the URL
		 * and the later resume comparison use the same value.
		 */
		public LoadDataTask(int loadType) {
			this.mLoadType = loadType;
			mOrderType = mContext.getOrderType();
		}

		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			builder.append("childTip", "false");
			builder.append("refer", mTopic.cid);
			builder.append("topicLiked", "true");
			builder.append("showTopic", "false");
			builder.append("orderType", mOrderType);
			builder.append("size", 20);
			// The start offset is sent only for load-more with a previous response; e.g. a
			// last_pos of 20 gives start=20 with size=20, while a refresh always begins from the
			// first page.
			if (mContent != null && mLoadType != 1) {
				builder.append("start", mContent.last_pos);
			}
			String api = "";
			switch (mType) {
			case TopicDetailActivity.TOPIC_VIDEO:
				api = WaquAPI.getInstance().TOPIC_VIDEO;
				break;
			case TopicDetailActivity.TOPIC_PLAYLIST:
				api = WaquAPI.getInstance().TOPIC_PLAYLIST;
				break;
			case TopicDetailActivity.TOPIC_ARTICLE:
				api = WaquAPI.getInstance().TOPIC_ARTICLE;
				break;
			case TopicDetailActivity.TOPIC_SNAP:
				api = WaquAPI.getInstance().TOPIC_SNAP;
				break;
			// TOPIC_HOME and any unmatched type use the home endpoint.
			default:
				api = WaquAPI.getInstance().TOPIC_HOME;
				break;
			}
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), api);
		}

		@Override
		protected void onPreExecute() {
			// On refresh the full-screen loading state appears only when nothing is shown yet, so
			// existing cards stay visible; the footer is hidden while refreshing.
			if (mLoadType == 1) {
				if (mAdapter.getCount() == 0) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mContext.getRefer());
				}
				mListView.setHideFooter();
			}
		}

		@Override
		protected void onError(int status, VolleyError e) {
			mContent = null;
			mListView.setHideFooter();
			mListView.refreshComplete();
			// The full-screen error replaces the list only when a refresh fails with no cards
			// shown, and it tells a lost connection apart from a server or data error.
			if (mLoadType == 1
					&& mAdapter.getCount() == 0) {
				mListView.setVisibility(View.GONE);
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mContext.getRefer());
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mContext.getRefer());
				}
			}
			mListView.loadMoreComplete();
		}

		@Override
		protected void onSuccess(CardContent content) {
			// The response is stored before any check, so even an empty one sets the last_pos that
			// onMore reads.
			mContent = content;
			if (mLoadType == 1) {
				mListView.refreshComplete();
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mContext.getRefer());
				if (content != null && content.isInActivity && mContext != null) {
					mContext.showActivityTip();
				}
			}
			mListView.loadMoreComplete();
			// Null or empty cards end processing: the footer is hidden, and with no cards shown a
			// refresh shows the empty state, or the network error when offline.
			if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
				mListView.setHideFooter();
				if (mLoadType == 1
						&& mAdapter.getCount() == 0) {
					mListView.setVisibility(View.GONE);
					if (NetworkUtil.isConnected(mContext)) {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mContext.getRefer());
					} else {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mContext.getRefer());
					}
				}
				return;
			}
			if (!CommonUtil.isEmpty(mContent.topics)) {
				Keeper.saveTopic(mContent.topics, true);
			}
			// The banner is updated only on refresh; a response without op entries hides it.
			if (mLoadType == 1 && mBannerView != null) {
				if (CommonUtil.isEmpty(mContent.op)) {
					mBannerView.hideBanner();
				} else {
					mBannerView.setBannerList(mContent.op);
					mBannerView.startRoll();
				}
			}
			mListView.setVisibility(View.VISIBLE);
			// The footer stays hidden when the server reports no more data (last_pos -1) or a
			// refresh returns fewer than the 20 requested; e.g. a refresh with 12 cards hides it,
			// while a load-more with 12 cards and last_pos 32 shows it.
			if (mContent.last_pos == -1
					|| (mLoadType == 1 && mContent.cards.size() < 20)) {
				mListView.setHideFooter();
			} else {
				mListView.setShowFooter();
			}
			// Ad content goes to the activity only until the activity marks an ad as shown.
			if (!mContext.isAdShowed && mContent.adContent != null) {
				mContext.setAdContent(mContent.adContent);
			}
			if(mLoadType == 1){
				// A refresh clears the ad map before building the new list, so the count passed to
				// the ad util starts at zero; load-more passes the current count and appends.
				mBaiduAdMap.clear();
				mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, 
						mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			} else {
				mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, 
						mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
			}
			mAdapter.notifyDataSetChanged();
			
			// After a refresh the activity's topic is replaced by the returned topic with the same
			// cid, updating its displayed data; only the first match is used.
			if (mTopic != null && mLoadType == 1 && !CommonUtil.isEmpty(mContent.topics)) {
				for (Topic t : mContent.topics) {
					if (t.cid.equals(mTopic.cid)) {
						mContext.updateTopic(t);
						break;
					}
				}
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
		}

	}
}
