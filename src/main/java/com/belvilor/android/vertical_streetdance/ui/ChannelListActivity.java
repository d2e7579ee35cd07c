/*
 * Shows a grid of channels fetched from the server and lets the user pick one, handing the choice
 * back to the activity that started it. invoke starts the screen for a result, onCreate wires the
 * views and starts GetChannelTask, and a successful response fills both mContent and the adapter
 * with the same list so a tapped grid position can be looked up in mContent. A failure changes the
 * status view only while the grid is still empty, and both retry callbacks of the status view
 * rerun the same request.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicNaviAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;

/**
 * 频道列表页面
 * 
 */
public class ChannelListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		LoadStatusView.OnLoadErrorListener{
	/**
	 * Extra key under which the chosen entry of the fetched list is returned to the caller.
	 */
	public static String CHANNEL_NAME = "channel_name";
	
	private LoadStatusView mStatusView;
	private GridViewForScrollView mGridScrollView;
	/**
	 * Last successful response; it stays null until the first request succeeds, which is why
	 * onItemClick checks it.
	 */
	private TopicContent mContent;
	private TopicNaviAdapter mAdapter;

	/**
	 * Optional filter read from the launching intent; when it is null or empty the request is sent
	 * without it.
	 */
	private String mSourceId;

	public static void invoke(Activity context, String sourceId) {
		Intent intent = new Intent(context, ChannelListActivity.class);
		intent.putExtra("sourceId", sourceId);
		// The caller receives the result in onActivityResult under
		// ShareSnapActivity.CHOOSE_CHANNEL, with the choice stored under CHANNEL_NAME.
		context.startActivityForResult(intent, ShareSnapActivity.CHOOSE_CHANNEL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_channel_list_view);
		// initView must run before the task starts because the task's callbacks use mStatusView
		// and mAdapter.
		initView();
		new GetChannelTask().start(TopicContent.class);
	}

	private void initView() {
		mSourceId = getIntent().getStringExtra("sourceId");
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setText("选择频道");
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);

		mGridScrollView = (GridViewForScrollView) findViewById(R.id.gv_topic_view);
		mStatusView = (LoadStatusView) findViewById(R.id.view_status);
		mAdapter = new TopicNaviAdapter(mContext);
		mGridScrollView.setOnItemClickListener(this);
		mStatusView.setLoadErrorListener(this);
		mGridScrollView.setAdapter(mAdapter);
	}
	
	@Override
	public String getRefer() {
		return "pcchannel";
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mContent.dataList directly, which works because onSuccess gives the
		// adapter that same list. Taps before any data arrives do nothing.
		if (mContent != null && !CommonUtil.isEmpty(mContent.dataList)) {
			if (mContent.dataList.get(position) != null) {
				Intent intent = new Intent();
				intent.putExtra(CHANNEL_NAME, mContent.dataList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
	
	@Override
	public void onError() {
		// A fresh task is started, and its onPreExecute switches the status view back to loading.
		new GetChannelTask().start(TopicContent.class);
	}

	@Override
	public void onEmptyError() {
		new GetChannelTask().start(TopicContent.class);
	}

	/**
	 * Statuses as used here: loading, then empty with no network, network error on a failure while
	 * connected, and completion once data is shown.
	 */
	private class GetChannelTask extends GsonRequestWrapper<TopicContent> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
		}
		
		@Override
		protected String generalUrl() {
			ParamBuilder paramBuilder = new ParamBuilder();
			if (StringUtil.isNotNull(mSourceId)) {
				paramBuilder.append("sourceId", mSourceId);
			}
			return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_CHANNEL);
		}

		@Override
		protected void onAuthFailure(int status) {
			// With a list already on screen the failure is ignored, so the shown channels stay
			// usable. With a connection the failure shows as a network error, and without one the
			// view shows the empty state.
			if (CommonUtil.isEmpty(mAdapter.getList())) {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}

		@Override
		protected void onError(int status, VolleyError error) {
			if (CommonUtil.isEmpty(mAdapter.getList())) {
				if (NetworkUtil.isConnected(mContext)) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
				} else {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}

		@Override
		protected void onSuccess(TopicContent response) {
			// A null body is handled like a failed request, leaving mContent and any list already
			// shown untouched.
			if (response != null) {
				mContent = response;
				mAdapter.setList(response.dataList);
				mAdapter.notifyDataSetChanged();
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			} else {
				if (CommonUtil.isEmpty(mAdapter.getList())) {
					if (NetworkUtil.isConnected(mContext)) {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
					} else {
						mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
					}
				}
			}
		}
	}	
}
