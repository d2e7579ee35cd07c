/*
 * Shows a paged list of anchors from the USER_FANS endpoint for the anchor uid passed by invoke,
 * with pull-to-refresh, load-more and a status view for loading, empty and error states. onCreate
 * reads the intent extras, sets up views in initView and starts a reload. Pull-to-refresh and both
 * status-view retries reload from the top; onMore appends only while the previous response gives a
 * last_pos other than -1. mFansContent holds the newest response and supplies the start position
 * that generalUrl puts in the next append URL.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class LiveUserFansActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener{

	/**
	 * Number of rows requested per page, used for every request.
	 */
	private static final int SIZE = 30;
	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private LiveFansAdapter mAdapter;
	private String mAnchorUid;
	/**
	 * Newest response or null; onMore and generalUrl read its last_pos, where -1 means no further
	 * page is requested.
	 */
	private AnchorContent mFansContent;
	private String mSourceRefer;

	/**
	 * The extras put here are read back by onCreate under the same keys.
	 */
	public static void invoke(Context cxt, String anchorUid, String sourceRefer){
		Intent intent = new Intent(cxt, LiveUserFansActivity.class);
		intent.putExtra("anchor_uid", anchorUid);
		intent.putExtra("sourceRefer", sourceRefer);
		cxt.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "fans";
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_relate_pl);
		this.mAnchorUid = getIntent().getStringExtra("anchor_uid");
		this.mSourceRefer = getIntent().getStringExtra("sourceRefer");

		initView();
		// The first load runs after initView because the task's callbacks use the views and
		// adapter created there.
		new RequestTask(1).start(AnchorContent.class);
	}

	@Override
	protected void onResume() {
		// mSourceRefer is concatenated as is, so a missing extra appears as "source:null", while a
		// missing uid becomes an empty info field.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + mSourceRefer, "info:" + (StringUtil.isNotNull(mAnchorUid) ? mAnchorUid : ""), "rseq:" + getReferSeq());
		super.onResume();
	}

	private void initView(){
		mTitleBar.mTitleContent.setText("粉丝");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);

		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mAdapter = new LiveFansAdapter(this, getRefer());
		// The wa coin display is turned on only when Session reports the anchor uid as the current
		// user.
		mAdapter.setShowWaCoin(Session.getInstance().isCurrentUser(mAnchorUid));
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);

		// Retry taps on the status view reach onError or onEmptyError, and both reload the first
		// page.
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onRefresh() {
		new RequestTask(1).start(AnchorContent.class);
	}

	@Override
	public void onMore() {
		// The footer is shown at once and hidden again when there is no response yet or last_pos
		// is -1, with no request sent.
		mListView.setShowFooter();
		if(this.mFansContent != null && mFansContent.last_pos != -1){
			new RequestTask(2).start(AnchorContent.class);
		}else{
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		}
	}

	@Override
	public void onError() {
		new RequestTask(1).start(AnchorContent.class);
	}

	@Override
	public void onEmptyError() {
		new RequestTask(1).start(AnchorContent.class);
	}

	// Load type 1 reloads from the top, 2 appends the next page.
	private class RequestTask extends GsonRequestWrapper<AnchorContent> {
		private int mLoadType;
		private RequestTask(int type){
			this.mLoadType = type;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			paramBuilder.append("size", SIZE);
			// Reloads send no start, so they begin at the first page; appends continue from the
			// stored last_pos.
			if (mFansContent != null && mLoadType != 1) {
				paramBuilder.append("start", mFansContent.last_pos);
			}
			paramBuilder.append("anchor", mAnchorUid);
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
					WaquAPI.getInstance().USER_FANS);
		}

		@Override
		protected void onPreExecute() {
			// Loading is shown only when no rows exist yet, so refreshing over a filled list
			// leaves the rows visible.
			if(mLoadType == 1){
				mListView.setHideFooter();
				if(mAdapter.getCount() == 0){
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
				}
			}
		}

		@Override
		protected void onAuthFailure(int errorNo) {
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			// Error status shows only when a reload leaves the list empty, the empty status while
			// the network is connected and the net-error status when it is not.
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onError(int statusCode, VolleyError error) {
			// Every failure ends refresh and load-more and hides the footer, whatever the load
			// type.
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onSuccess(AnchorContent response) {
			mFansContent = response;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if(mLoadType == 1){
				// Reload success clears the loading or error status first; the empty branch below
				// may set it to the empty status instead.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			}
			if(mFansContent != null && !CommonUtil.isEmpty(mFansContent.anchors)){
				if(mLoadType == 1){
					// setList replaces the rows on a reload; addAll appends them on load type 2.
					mAdapter.setList(mFansContent.anchors);
				}else{
					mAdapter.addAll(mFansContent.anchors);
				}
				mAdapter.notifyDataSetChanged();

				// A last_pos of -1 hides the footer, and onMore then stops requesting further
				// pages.
				if(-1 == mFansContent.last_pos){
					mListView.setHideFooter();
				}else{
					mListView.setShowFooter();
				}
			}else{
				// An empty or null page leaves existing rows in place; the empty status appears
				// only after a reload with no rows.
				mListView.setHideFooter();
				if(mLoadType == 1 && mAdapter.getCount() == 0){
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}
	}
}
