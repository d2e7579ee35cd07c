/*
 * Shows one live session's income list, chosen by the lsid extra, below a header that summarises
 * the session. onCreate reads the extras, builds the list and starts a first load.
 * Pull-to-refresh, the status view's retry callbacks and scrolling to the end all go through
 * loadData, which starts a RequestTask. Load type 1 replaces the list and refreshes the header.
 * Type 2 appends the next page, starting at the last_pos kept in mContent from the previous
 * response. A last_pos of -1 marks the final page and stops further paging.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.adapter.LiveFansAdapter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.DiamondIncomeHeadView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class LiveDiamondIncomeActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Holds the latest response and serves as the paging cursor. Every successful load replaces
	 * it, even when the response is null or empty.
	 */
	private AnchorContent mContent;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private LiveFansAdapter mAdapter;
	private String mLsid;
	private String mSourceRefer;
	private DiamondIncomeHeadView mHeaderView;//本场收益账单head
	
	/**
	 * initExtra reads both extras back. A missing sourceRefer is logged as an empty source in
	 * onResume.
	 */
	public static void invoke(Context context, String lsid, String sourceRefer){
		Intent intent = new Intent(context, LiveDiamondIncomeActivity.class);
		intent.putExtra("sourceRefer", sourceRefer);
		intent.putExtra("lsid", lsid);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_relate_pl);
		initExtra();
		initView();
		// The first load is type 1, so the loading status appears while the adapter is still
		// empty.
		loadData(1);
	}
	
	private void initExtra(){
		Intent intent = getIntent();
		if(intent != null){
			mLsid = intent.getStringExtra("lsid");
			mSourceRefer = intent.getStringExtra("sourceRefer");
		}
	}

	@Override
	public String getRefer() {
		return "wadiamond_bill";
	}
	
	@Override
	protected void onResume() {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:" + 
				(StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""), "rseq:" + getReferSeq());
		super.onResume();
	}
	
	private void initView(){
		mTitleBar.mTitleContent.setText("本场收益账单");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		mHeaderView = new DiamondIncomeHeadView(this);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new LiveFansAdapter(this, getRefer());
		mAdapter.setShowWaCoin(true);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
	}
	
	private void loadData(int loadType){
		new RequestTask(loadType).start(AnchorContent.class);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onMore() {
		// The footer is shown first. If there is no stored response, or the last one had last_pos
		// -1, paging is completed at once and the footer is hidden again, so no type-2 request is
		// sent.
		mListView.setShowFooter();
		if (mContent != null && mContent.last_pos != -1) {
			loadData(2);
		} else {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		}
	}

	@Override
	public void onError() {
		loadData(1);
	}

	@Override
	public void onEmptyError() {
		loadData(1);
	}
	
	private class RequestTask extends GsonRequestWrapper<AnchorContent>{

		private int mLoadType;
		
		private RequestTask(int loadType){
			mLoadType = loadType;
		}
		
		@Override
		protected String generalUrl() {
			ParamBuilder params = new ParamBuilder();
			params.append("lsid", mLsid);
			params.append("size", 30);
			// start is sent only for later pages that follow a stored response. For example, a
			// previous last_pos of 30 makes the next URL carry size=30 and start=30. A first load
			// sends no start.
			if(mContent != null && mLoadType != 1){
				params.append("start", mContent.last_pos);
			}
			return WaquAPI.getInstance().parseGetUrl(params.getParamList(), WaquAPI.getInstance().USER_LIVE_DIAMOND);
		}
		
		@Override
		protected void onPreExecute() {
			// Only first-page loads hide the footer. The loading status appears only when nothing
			// is listed, so a refresh over existing rows keeps them visible.
			if (mLoadType == 1){
				mListView.setHideFooter();
				if(mAdapter.getCount() == 0){
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
				}
			}
		}
		
		@Override
		protected void onAuthFailure(int errorCode) {
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				// With no rows to fall back on, the net-error status is shown when offline and the
				// empty status otherwise.
				mStatusView.setStatus(
						!NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_NET_ERROR
								: LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			if (mLoadType == 1 && mAdapter.getCount() == 0) {
				mStatusView.setStatus(
						!NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_NET_ERROR
								: LoadStatusView.Status.STATUS_EMPTY, getRefer());
			}
		}

		@Override
		protected void onSuccess(AnchorContent response) {
			// A null response is still stored, and onMore then stops paging because mContent is
			// null.
			mContent = response;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (mLoadType == 1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			}
			// A page counts as content if it has anchors or live info. A first page with live info
			// but no anchors still fills the header and sets the adapter's list from the empty
			// anchors.
			if (mContent != null
					&& (!CommonUtil.isEmpty(mContent.anchors)
							|| mContent.live != null)) {
				if (mLoadType == 1) {
					// The second argument is true unless the page was opened with source refer
					// "plive_end". The third says whether any anchors came back.
					mHeaderView.setLiveInfo(mContent.live, !"plive_end".equals(mSourceRefer), !CommonUtil.isEmpty(mContent.anchors));
					mAdapter.setList(mContent.anchors);
				} else {
					mAdapter.addAll(mContent.anchors);
				}
				mAdapter.notifyDataSetChanged();
				// Footer visibility follows the new last_pos: -1 hides it, and any other value
				// keeps it shown for the next onMore.
				if (mContent.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			} else{
				mListView.setHideFooter();
				// An empty page after paging keeps the existing rows; only an empty first load
				// switches to the empty status.
				if (mLoadType == 1 && mAdapter.getCount() == 0) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,
							getRefer());
				}
			}
		}
		
	}
}
