package com.belvilor.android.vertical_streetdance.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.AnalyticsInfo;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dynamic.adapter.DynamicMessageAdapter;
import com.belvilor.android.vertical_streetdance.dynamic.content.DynamicMessageContent;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 动态消息列表: the comments and praises on the user's picture posts, newest first, paged by the
 * server's lastpos.
 */
public class DynamicMessageListActivity extends SwipeBackActivity implements LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {

	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private DynamicMessageAdapter mAdapter;
	private DynamicMessageContent mContent;
	private boolean isLoading;

	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, DynamicMessageListActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_msg);
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("动态消息");
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.slv_msg);
		mAdapter = new DynamicMessageAdapter(this, getRefer());
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
		loadData(true);
	}

	private void loadData(boolean refresh) {
		if (!isLoading) {
			new LoadMessageTask(refresh).start(DynamicMessageContent.class);
		}
	}

	private class LoadMessageTask extends GsonRequestWrapper<DynamicMessageContent> {
		private boolean mRefresh;

		LoadMessageTask(boolean refresh) {
			mRefresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			isLoading = true;
			if (mAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("start", mRefresh || mContent == null ? 0 : mContent.lastpos);
			pb.append("size", 20);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNAMIC_MESSAGE_LIST);
		}

		@Override
		protected void onSuccess(DynamicMessageContent response) {
			isLoading = false;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			if (response != null && !CommonUtil.isEmpty(response.dynamics)) {
				mContent = response;
				if (mRefresh) {
					mAdapter.setList(response.dynamics);
				} else {
					mAdapter.addAll(response.dynamics);
				}
				mAdapter.notifyDataSetChanged();
				// A full page means there may be more.
				if (response.dynamics.size() >= 20) {
					mListView.setShowFooter();
				} else {
					mListView.setHideFooter();
				}
			} else {
				mListView.setHideFooter();
				if (mAdapter.getCount() == 0) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			isLoading = false;
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			if (mAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
			}
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			onError(errorCode, null);
		}
	}

	@Override
	public String getRefer() {
		return AnalyticsInfo.PAGE_DYNAMIC_MESSAGE_LIST;
	}

	@Override
	public void onError() {
		loadData(true);
	}

	@Override
	public void onEmptyError() {
		loadData(true);
	}

	@Override
	public void onRefresh() {
		loadData(true);
	}

	@Override
	public void onMore() {
		loadData(false);
	}
}
