/*
 * Shows the full badge list of one user, passed in as an Anchor extra. onCreate reads the extra,
 * wires the list and status views, and calls loadBadge. That method finishes the activity with a
 * toast when no user id is present; otherwise it fires a request with targetUid. The inner request
 * shares isLoading, mAdapter and mStatusView with the activity. It marks loading, shows the
 * loading state only for an empty list, and on success replaces the adapter list or shows the
 * empty state. Error retries and pull-to-refresh both go back through loadBadge.
 */
package com.belvilor.android.vertical_streetdance.dynamic.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dynamic.adapter.BadgeListAdapter;
import com.belvilor.android.vertical_streetdance.live.content.BadgeContent;
import com.belvilor.android.vertical_streetdance.ui.SwipeBackActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 徽章列表
 *
 */
public class BadgeListActivity extends SwipeBackActivity implements LoadStatusView.OnLoadErrorListener,ScrollOverListView.OnPullDownListener {

	private LoadStatusView mStatusView;
	private ScrollOverListView mListView;
	private BadgeListAdapter mAdapter;
	private Anchor mAnchor;
	private boolean isLoading;
	private BadgeContent mBadgeContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_msg);
		// May be null when the activity is started without invoke; loadBadge then finishes the
		// screen.
		mAnchor = (Anchor) getIntent().getSerializableExtra("anchor");
		initView();
		loadBadge();
	}

	/**
	 * Stores the anchor under the same "anchor" key that onCreate reads back.
	 */
	public static void invoke(Context context, Anchor anchor){
		Intent intent = new Intent(context, BadgeListActivity.class);
		intent.putExtra("anchor", anchor);
		context.startActivity(intent);
	}

	private void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.badge_list);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.slv_msg);
		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mListView = (ScrollOverListView) findViewById(R.id.slv_msg);

		mAdapter = new BadgeListAdapter(this, getRefer());
		mListView.setAdapter(mAdapter);
		mListView.setShowHeader();
		mStatusView.setLoadErrorListener(this);
		mListView.setOnPullDownListener(this);
	}

	/**获取徽章列表*/
	private void loadBadge(){
		// A missing anchor or empty uid ends the screen immediately, since the request URL needs
		// targetUid.
		if (mAnchor != null && !StringUtil.isNull(mAnchor.uid)) {
			new LoadBadgeRequest().start(BadgeContent.class);
		} else {
			CommonUtil.showToast(this, "用户为空", Toast.LENGTH_SHORT);
			finish();
		}
	}

	private class LoadBadgeRequest extends GsonRequestWrapper<BadgeContent> {

		@Override
		protected void onPreExecute() {
			isLoading = true;
			// Only an empty list gets the full loading view, so a refresh over existing badges
			// keeps them visible.
			if (mAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}

		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb  = new ParamBuilder();
			pb.append("targetUid", mAnchor.uid);
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_ALL_BADGE);
		}

		@Override
		protected void onAuthFailure(int status) {
			// Clearing isLoading lets the next pull-to-refresh start a new request.
			isLoading = false;
			mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
		}

		@Override
		protected void onError(int status, VolleyError error) {
			isLoading = false;
			mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
		}

		@Override
		protected void onSuccess(BadgeContent response) {
			isLoading = false;
			mBadgeContent = response;
			// Both pull indicators are reset before the data is checked, so they stop whether or
			// not badges came back.
			mListView.refreshComplete();
			mListView.loadMoreComplete();
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			// Badges replace the adapter list wholesale rather than being appended. A null or
			// empty result hides the footer and shows the empty state only when nothing was loaded
			// before, so an earlier list stays on screen.
			if (mBadgeContent != null && !CommonUtil.isEmpty(mBadgeContent.allBigBadges)) {
				mAdapter.setList(mBadgeContent.allBigBadges);
				mAdapter.notifyDataSetChanged();
				setFooter();
			} else {
				mListView.setHideFooter();
				if(mAdapter.getCount() == 0){
					mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
				}
			}
		}

		private void setFooter(){
			mListView.setHideFooter();
		}
	}

	@Override
	public String getRefer() {
		return "comm_dynamic";
	}

	@Override
	public void onError() {
		loadBadge();
	}

	@Override
	public void onEmptyError() {
		loadBadge();
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is in flight, so repeated pulls do not start overlapping loads.
		if (!isLoading) {
			loadBadge();
		}
	}

	@Override
	public void onMore() {

	}

}
