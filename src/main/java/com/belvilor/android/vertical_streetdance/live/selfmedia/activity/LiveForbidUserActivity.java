/*
 * Lists the users muted in a live session's chatroom, with paging and per-row removal. The Live
 * passed in the intent supplies the chatroom id, which is sent as groupId. Each load path
 * (onCreate, refresh, status-view retries and onMore) first checks that the Live and its
 * chatroomId are present; otherwise no request is made. RequestTask type 1 replaces the list, and
 * type 2 appends the page that starts at mContent.last_pos, where -1 marks the last page. The
 * adapter calls removeItem after a row goes, and the activity then shows the empty status or pulls
 * the next page.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class LiveForbidUserActivity extends SwipeBackActivity implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, OnLineMemberListAdapter.RemoveItemListener{

	private Live mLive;
	/**
	 * Holds the latest response. Its last_pos is the paging cursor, and removeItem reads it too.
	 */
	private UserFaceContent mContent;
	private ScrollOverListView mListView;
	private LoadStatusView mStatusView;
	private OnLineMemberListAdapter mAdapter;
	private String mSourceRefer;
	
	/**
	 * 禁言列表
	 * @param context
	 * @param live
	 */
	public static void invoke(Context context, Live live, String sourceRefer){
		Intent intent = new Intent(context, LiveForbidUserActivity.class);
		// onCreate reads this back with getSerializableExtra, so the Live travels as a
		// Serializable extra.
		intent.putExtra("extra_live", live);
		intent.putExtra("sourceRefer", sourceRefer);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "mute_list";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_relate_pl);
		// This is null when the extra is missing. The guards before each request then skip
		// loading, and onResume logs an empty info field.
		mLive = (Live) getIntent().getSerializableExtra("extra_live");
		mSourceRefer = getIntent().getStringExtra("sourceRefer");
		initView();
		if (mLive != null && !StringUtil.isNull(mLive.chatroomId)) {
			new RequestTask(1).start(UserFaceContent.class);
		}
	}
	
	@Override
	protected void onResume() {
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "source:paudience", 
				"rseq:" + getReferSeq(), "info:" + (mLive == null ? "" : mLive.lsid));
		super.onResume();
	}
	
	private void initView() {
		mTitleBar.mTitleContent.setText("禁言列表");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
		// The activity is passed twice: as the context and as the RemoveItemListener that receives
		// removeItem.
		mAdapter = new OnLineMemberListAdapter(this, this, getRefer(), mLive);
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	@Override
	public void onRefresh() {
		if (mLive != null && !StringUtil.isNull(mLive.chatroomId)) {
			new RequestTask(1).start(UserFaceContent.class);
		}
	}

	@Override
	public void onMore() {
		mListView.setShowFooter();
		// Paging is allowed only after a stored response whose last_pos is not -1. Otherwise
		// paging completes and the footer is hidden.
		if (mContent != null && mContent.last_pos != -1) {
			if (mLive != null && !StringUtil.isNull(mLive.chatroomId)) {
				new RequestTask(2).start(UserFaceContent.class);
			}
		} else {
			mListView.loadMoreComplete();
			mListView.setHideFooter();
		}
	}

	@Override
	public void onError() {
		if (mLive != null && !StringUtil.isNull(mLive.chatroomId)) {
			new RequestTask(1).start(UserFaceContent.class);
		}
	}

	@Override
	public void onEmptyError() {
		if (mLive != null && !StringUtil.isNull(mLive.chatroomId)) {
			new RequestTask(1).start(UserFaceContent.class);
		}
	}
	
	private class RequestTask extends GsonRequestWrapper<UserFaceContent>{

		private int mLoadType;
		
		private RequestTask(int loadType){
			mLoadType = loadType;
		}
		
		@Override
		protected String generalUrl() {
			ParamBuilder builder = new ParamBuilder();
			// groupId is always sent; load type 2 also sends the last position as its start.
			builder.append("groupId", mLive.chatroomId);
			if (mLoadType == 2 && mContent != null) {
				// The cursor is sent as a string. For example, last_pos 20 gives start=20.
				builder.append("start", String.valueOf(mContent.last_pos));
			}
			return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FORBID_LIST);
		}

		@Override
		protected void onPreExecute() {
			// Only first-page loads hide the footer. The loading status appears only over an empty
			// list, so a refresh keeps existing rows visible.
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
		protected void onSuccess(UserFaceContent response) {
			// A null response is still stored, and that makes onMore stop paging.
			mContent = response;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (mLoadType == 1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			}
			// Only userFaces count as content. An empty page during paging leaves the existing
			// rows in place.
			if (mContent != null && !CommonUtil.isEmpty(mContent.userFaces)) {
				if (mLoadType == 1) {
					mAdapter.setList(mContent.userFaces);
				} else {
					mAdapter.addAll(mContent.userFaces);
				}
				mAdapter.notifyDataSetChanged();
				if (mContent.last_pos == -1) {
					mListView.setHideFooter();
				} else {
					mListView.setShowFooter();
				}
			} else {
				mListView.setHideFooter();
				// The empty status appears only when a first load finds nothing and nothing is
				// already listed.
				if (mLoadType == 1 && mAdapter.getCount() == 0) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}
	}

	@Override
	public void removeItem(int pos) {
		if (mAdapter != null && CommonUtil.isEmpty(mAdapter.getList())) {
			if (mContent.last_pos == -1) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
			} else {
				onMore();
			}
		}
	}
}
