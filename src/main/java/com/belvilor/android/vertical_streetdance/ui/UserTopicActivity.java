/*
 * Shows a two-pane topic browser: a left list of navigation topics fetched from the server, and a
 * right pane that swaps between a liked-topics view and a child-topic view. TopicsTask fills the
 * list, puts a fixed type "5" entry at the top and re-selects mCurSelTopic, which starts as that
 * entry. Selecting a topic routes cid "5" or "2" to the liked view and any other cid to the child
 * view, creating each view lazily. Local broadcasts about saved or deleted topics force the liked
 * view to reload. Teardown in onDestroy unregisters the receiver and clears both views' caches.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.SimpleTopicAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.AutoLoadChildTopicView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.AutoLoadLikedTopicView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;

public class UserTopicActivity extends BaseTabActivity implements LoadStatusView.OnLoadErrorListener, AdapterView.OnItemClickListener, View.OnClickListener {

	// topic
	private ListView mLeftNavListView;
	private SimpleTopicAdapter mLeftAdapter;
	private FrameLayout mRightContainer;
	private AutoLoadLikedTopicView mLikedTopicView;
	private AutoLoadChildTopicView mChildTopicView;
	public Topic mCurSelTopic;

	private LoadStatusView mStatusView;
	private TopicChangeReceiver mTopicChangeReceiver;//收听频道删除/保存广播，刷新频道
	private String mSourceRefer;

	/**
	 * The refer is stored as "source_refer", read back by initExtra and reported as the source in
	 * onResume's page analytics.
	 */
	public static void invoke(Context context, String refer) {
		Intent intent = new Intent(context, UserTopicActivity.class);
		intent.putExtra("source_refer", refer);
		context.startActivity(intent);
	}

	@Override
	public String getRefer() {
		return "ptopic";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_user_topic);
		enableAnalytics(false);
		mCurSelTopic = TopicContent.getTopicByType("5");
		initExtra();
		initView();
		loadData();
		// The receiver is registered only after the views exist, because onReceive reads
		// mLikedTopicView.
		registerReceiver();
	}

	/**
	 * Clears the list, the right pane and both view caches, then refetches. mCurSelTopic is kept,
	 * so onSuccess re-selects the same topic for the new user.
	 */
	@Override
	public void doSwitchProfileSuccess(UserInfo oldUser, UserInfo newUser) {
		if(mLeftAdapter != null) {
			mLeftAdapter.clean();
			mLeftAdapter.notifyDataSetChanged();
		}
		mRightContainer.removeAllViews();
		if(mLikedTopicView != null) {
			mLikedTopicView.cleanCache();
		}
		if(mChildTopicView != null) {
			mChildTopicView.cleanCache();
		}
		loadData();
	}

	/**
	 * With no list yet this refetches. Otherwise it re-shows the current topic and passes
	 * needSyncLiked as true, which the liked view receives through loadLikedTopic.
	 */
	@Override
	public void onTabRefreshView() {
		if(mLeftAdapter == null || CommonUtil.isEmpty(mLeftAdapter.getList())){
			loadData();
		} else {
			if(mCurSelTopic == null) {
				mCurSelTopic = TopicContent.getTopicByType("5");
			}
			locationTopic(mCurSelTopic, true);
		}
	}

	private void initExtra() {
		Intent intent = getIntent();
		if(intent != null) {
			mSourceRefer = intent.getStringExtra("source_refer");
		}
	}

	private void initView() {
		mLeftNavListView = (ListView) findViewById(R.id.lv_left_navigation_topic);
		mLeftAdapter = new SimpleTopicAdapter(this);
		mLeftNavListView.setAdapter(mLeftAdapter);
		mRightContainer = (FrameLayout) findViewById(R.id.rlayout_topic_container);
		mStatusView = (LoadStatusView)findViewById(R.id.lsv_status);
		
		mTitleBar.mTitleContent.setText("频道");
		mTitleBar.showLeftSearchView();
		mStatusView.setLoadErrorListener(this);
		
		mLeftNavListView.setOnItemClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start here with the current topic's cid, or an empty string before any
		// topic exists.
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"source:" + mSourceRefer, 
				"info:" + (mCurSelTopic == null ? "" : mCurSelTopic.cid),
				"rseq:" + getReferSeq());
	}

	@Override
	public void onError() {
		new TopicsTask().start(TopicContent.class);
	}

	@Override
	public void onEmptyError() {
		new TopicsTask().start(TopicContent.class);
	}

	private void loadData() {
		new TopicsTask().start(TopicContent.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		try {
			// Row positions include list headers, so the header count is subtracted to get the
			// list index. A bad index, such as -1 from tapping a header, throws and is only logged
			// by the catch below.
			Topic topic = mLeftAdapter.getList().get(pos - mLeftNavListView.getHeaderViewsCount());
			locationTopic(topic, false);
			Analytics.getInstance().event("chtopic",
					"refer:" + getRefer(),
					"info:" + ("5".equals(topic.cid) ? "0" : topic.cid));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	private void locationTopic(Topic topic, boolean needSyncLiked) {
		// Both "5" and "2" open the liked view, while the highlight below still uses the clicked
		// topic's own cid.
		if("5".equals(topic.cid) || "2".equals(topic.cid)) {
			loadLikedTopic(needSyncLiked);
		} else {
			loadChildTopic(topic);
		}
		mLeftAdapter.setSelectCid(topic.cid);
		mLeftAdapter.notifyDataSetChanged();
	}

	private void loadLikedTopic(boolean needSyncLiked) {
		// mCurSelTopic is reset to the type "5" entry even when the request came from cid "2".
		mCurSelTopic = TopicContent.getTopicByType("5");
		if(mLikedTopicView == null) {
			mLikedTopicView = new AutoLoadLikedTopicView(this, getRefer());
		}
		// The pane is rebuilt only when another view is showing. Reselecting the same kind of view
		// keeps the existing view and just reloads its data.
		if(mRightContainer.getChildAt(0) == null || mRightContainer.getChildAt(0) != mLikedTopicView) {
			mRightContainer.removeAllViews();
			mRightContainer.addView(mLikedTopicView);
		}
		mLikedTopicView.loadData(needSyncLiked);
	}

	private void loadChildTopic(Topic topic) {
		mCurSelTopic = topic;
		if(mChildTopicView == null) {
			mChildTopicView = new AutoLoadChildTopicView(this, getRefer());
		}
		if(mRightContainer.getChildAt(0) == null || mRightContainer.getChildAt(0) != mChildTopicView) {
			mRightContainer.removeAllViews();
			mRightContainer.addView(mChildTopicView);
		}
		mChildTopicView.loadData(topic);
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mImageLogo) {
			SearchActivity.invoke(this, this.getRefer());
		}
	}

	private void registerReceiver() {
		mTopicChangeReceiver = new TopicChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_delete_topic");
		intentFilter.addAction("action_save_topic");
		LocalBroadcastManager.getInstance(this).registerReceiver(mTopicChangeReceiver, intentFilter);

	}

	private void unRegisterReceiver(){
		if(mTopicChangeReceiver != null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTopicChangeReceiver);
		}
	}

	/**
	 * 拉取左侧频道导航列表
	 */
	private class TopicsTask extends GsonRequestWrapper<TopicContent> {

		@Override
		protected void onPreExecute() {
			// The loading state is shown only while the list is empty, so a refresh over existing
			// topics does not cover them.
			if(mLeftAdapter != null && mLeftAdapter.getCount() == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
			}
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// The request takes only the default parameters from ParamBuilder, sent to the topic
			// navigation endpoint.
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().TOPIC_NAVIGATION);
		}

		@Override
		protected void onAuthFailure(int errorType) {

		}

		@Override
		protected void onError(int errorType, VolleyError error) {
			if(mLeftAdapter != null) {
				mLeftAdapter.clean();
				mLeftAdapter.notifyDataSetChanged();
			}
			// Data error when connected, network error when offline; the same choice is made for an
			// empty result.
			mStatusView.setStatus(NetworkUtil.isConnected(UserTopicActivity.this) ? LoadStatusView.Status.STATUS_DATA_ERROR
					: LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
		}

		@Override
		protected void onSuccess(TopicContent content) {
			// Status is set to completion first; for a null or empty result the else branch
			// replaces it with an error state.
			mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
			if(mLeftAdapter != null) {
				mLeftAdapter.clean();
				mLeftAdapter.notifyDataSetChanged();
			}
			if(content != null && !CommonUtil.isEmpty(content.topics)) {
				// The fixed type "5" entry is inserted at index 0 of the server list before it is
				// handed to the adapter.
				content.topics.add(0, TopicContent.getTopicByType("5"));
				mLeftAdapter.setList(content.topics);
				
				if(mCurSelTopic != null) {
					locationTopic(mCurSelTopic, false);
					// indexOf runs after locationTopic, which may have replaced mCurSelTopic. For
					// cid "2" the lookup is for the type "5" entry that loadLikedTopic stored.
					final int location = mLeftAdapter.getList().indexOf(mCurSelTopic);
					// Posting defers the scroll until the list view handles queued work after the
					// new data is set.
					mLeftNavListView.post(new Runnable() {

						@Override
						public void run() {
							mLeftNavListView.smoothScrollToPosition(location);
						}
					});
				}
			} else {
				mStatusView.setStatus(NetworkUtil.isConnected(UserTopicActivity.this) ? LoadStatusView.Status.STATUS_DATA_ERROR
					: LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
			}
		}
		

	}
	
	/**
	 * super is not called, so the framework writes none of this activity's view or fragment state
	 * into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private class TopicChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored while the activity is finishing or before the liked view has
			// been created.
			if(isFinishing() || mLikedTopicView == null) {
				return;
			}
			mLikedTopicView.forceRefreshLoad();
		}

	}

	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, the back press is handed to that parent instead of
		// closing only this screen.
		if(getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the caches are cleared, so no broadcast can reach a
		// view whose cache is being cleared.
		unRegisterReceiver();
		if(mLikedTopicView != null) {
			mLikedTopicView.cleanCache();
		}
		if(mChildTopicView != null) {
			mChildTopicView.cleanCache();
		}
		super.onDestroy();
	}
}
