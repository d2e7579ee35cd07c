/*
 * Shows a paged list of anchors from the USER_ATTEND endpoint for the anchor uid passed by invoke,
 * with pull-to-refresh, load-more and a status view for loading, empty and error states. onCreate
 * reads the intent extras, wires the list and status view in initView, then starts a reload
 * RequestTask. onRefresh, onError and onEmptyError start reloads as well, while onMore starts an
 * append only when the last response still has a next position. The activity and its inner task
 * share mAttendContent: each success stores the response there, and generalUrl reads its last_pos
 * as the start of the next page.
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

public class LiveUserAttendActivity extends BaseActivity implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

	/**
	 * Page size sent as the "size" parameter on both reloads and appends.
	 */
	private static final int SIZE = 30;
	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private LiveFansAdapter mAdapter;
	private String mAnchorUid;
	/**
	 * Latest response, null until the first success; its last_pos is the cursor for the next
	 * append, and a value of -1 is treated as the end of the list.
	 */
	private AnchorContent mAttendContent;
	private String mSourceRefer;
	
	/**
	 * The extra keys here must match the keys onCreate reads back.
	 */
	public static void invoke(Context cxt, String anchorUid, String sourceRefer){
		Intent intent = new Intent(cxt, LiveUserAttendActivity.class);
		intent.putExtra("anchor_uid", anchorUid);
		intent.putExtra("sourceRefer", sourceRefer);
		cxt.startActivity(intent);
	}
	
	@Override
	public String getRefer() {
		return "follow";
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_relate_pl);
		this.mAnchorUid = getIntent().getStringExtra("anchor_uid");
		this.mSourceRefer = getIntent().getStringExtra("sourceRefer");
		
		initView();
		// initView must run before any task starts, because the task's callbacks use the list,
		// adapter and status view it sets up.
		new RequestTask(1).start(AnchorContent.class);
	}
	
	@Override
	protected void onResume() {
		// Null extras become empty strings, so the event carries "info:" rather than "info:null"
		// when no uid was passed.
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "info:" + (StringUtil.isNotNull(mAnchorUid) ? mAnchorUid : ""), "source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""), "rseq:" + getReferSeq());
		super.onResume();
	}
	
	private void initView(){
		mTitleBar.mTitleContent.setText("关注");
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
		
		// Both retry callbacks from the status view restart from the first page, not from
		// last_pos.
		mStatusView.setLoadErrorListener(this);
	}
	
	@Override
	public void onRefresh() {
		new RequestTask(1).start(AnchorContent.class);
	}

	@Override
	public void onMore() {
		// The footer is shown first and hidden again at once when nothing remains; for example,
		// when last_pos is -1 no request is made and loadMoreComplete ends the list's load-more
		// state.
		mListView.setShowFooter();
		if(this.mAttendContent != null && mAttendContent.last_pos != -1){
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
			// A reload omits start so the first page comes back; an append passes the previous
			// last_pos, so a page ending at 30 gives start=30.
			if (mAttendContent != null && mLoadType != 1) {
				paramBuilder.append("start", mAttendContent.last_pos); 
			}	
			paramBuilder.append("anchor", mAnchorUid);
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
					WaquAPI.getInstance().USER_ATTEND);
		}

		@Override
		protected void onPreExecute() {
			// The loading status appears only over an empty list, so a pull-to-refresh keeps the
			// rows already on screen.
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
			// Error status shows only when a reload leaves the list empty; rows already shown stay
			// on screen. The empty status is used while the network is connected and the net-error
			// status when it is not.
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onError(int statusCode, VolleyError error) {
			mListView.setHideFooter();
			mListView.loadMoreComplete();
			mListView.refreshComplete();
			if(mLoadType == 1 && mAdapter.getCount() == 0){
				mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}

		@Override
		protected void onSuccess(AnchorContent response) {
			// Every response replaces mAttendContent, so last_pos always comes from the newest page;
			// a null response leaves onMore unable to fetch further.
			mAttendContent = response;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if(mLoadType == 1){
				// The completion status is set before the list is checked so a successful reload
				// clears the loading or error state; the empty branch below may then switch it to
				// the empty status.
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			}
			if(mAttendContent != null && !CommonUtil.isEmpty(mAttendContent.anchors)){
				if(mLoadType == 1){
					// A reload replaces all rows and an append adds the new page after the
					// existing ones.
					mAdapter.setList(mAttendContent.anchors);
				}else{
					mAdapter.addAll(mAttendContent.anchors);
				}
				mAdapter.notifyDataSetChanged();
			
				// The footer stays visible only while the server still gives a next position.
				if(mAttendContent.last_pos == -1){
					mListView.setHideFooter();
				}else{
					mListView.setShowFooter();
				}
			}else{
				// An empty page on an append hides the footer and keeps the rows already loaded.
				mListView.setHideFooter();
				if(mLoadType == 1 && mAdapter.getCount() == 0){
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}
	}
}
