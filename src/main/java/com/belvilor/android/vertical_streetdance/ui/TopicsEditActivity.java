/*
 * Lists the user's liked topics from the local topic store in a draggable grid, and a title-bar
 * action switches an edit mode on and off. The list is re-read from the store on every resume and
 * each time edit mode ends. When mTopicsChanged is set, leaving edit mode or pausing writes each
 * topic's grid index into seq, bumps ver, saves it and starts a background server sync. finish()
 * is intercepted while editing, so closing first leaves edit mode; otherwise it returns
 * mTopicsChanged to the caller.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicsEditAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.DraggableGridView;

import java.util.List;

public class TopicsEditActivity extends BaseActivity implements View.OnClickListener, LoadStatusView.OnLoadErrorListener {

	private LoadStatusView mStatusView;
	private TopicsEditAdapter mAdapter;
	// 位置、 来源统计
	private String mSourceRefer;
	private int mSourcePos;
	/**
	 * True while in edit mode. Grid taps are then ignored, and finish() leaves edit mode instead
	 * of closing the screen.
	 */
	public boolean isEidtStatus;
	/**
	 * Public and never set to true in this class. When true, updateAdapter persists the current
	 * order, and finish() reports it in the result intent.
	 */
	public boolean mTopicsChanged;
	// 添加话题入口
	private TextView mAddTopicTv;
	private RelativeLayout mAddTopicRlayout;

	/**
	 * Opens the screen for a result with request code 105. With no pos extra, initExtra records
	 * spos as -1.
	 */
	public static void invoke(Activity activity, String source) {
		Intent intent = new Intent(activity, TopicsEditActivity.class);
		intent.putExtra("source", source);
		activity.startActivityForResult(intent, 105);
	}

	public static void invoke(Activity activity, String source, int pos) {
		Intent intent = new Intent(activity, TopicsEditActivity.class);
		intent.putExtra("pos", pos);
		intent.putExtra("source", source);
		activity.startActivityForResult(intent, 105);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_topics_edit);
		initExtra();
		initView();
		registListener();
	}

	private void initExtra() {
		// -1 is the default when the caller used the two-argument invoke.
		mSourcePos = getIntent().getIntExtra("pos", -1);
		mSourceRefer = getIntent().getStringExtra("source");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + getReferSeq(),
				"source:" + mSourceRefer, "spos:" + mSourcePos);
		WaquApplication.getInstance().forAnalyticsPsRefer = null;
		// Runs on every resume, so topics added or removed on screens opened from here show up on
		// return.
		initData();
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.setActionVisible(true);
		mTitleBar.mTitleContent.setText(R.string.menu_liked_topic);
		mTitleBar.mAction.setText("编辑");

		mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
		mAddTopicTv = (TextView) findViewById(R.id.tv_add_topic);
		mAddTopicRlayout = (RelativeLayout) findViewById(R.id.rlayout_add_topic);
		DraggableGridView gridView = (DraggableGridView) findViewById(R.id.dgv_topics);
		mAdapter = new TopicsEditAdapter(this);
		gridView.setAdapter(mAdapter);
		gridView.setLongPress(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Outside edit mode, a tap opens the topic's detail page with "" and -1 as its
				// extra arguments; null entries are skipped.
				if (!isEidtStatus) {
					Topic topic = mAdapter.getList().get(position);
					if (topic != null) {
						TopicDetailActivity.invoke(TopicsEditActivity.this, topic, getRefer(), "", -1);
					}
				}
			}
		});
	}

	private void registListener() {
		mAddTopicTv.setOnClickListener(this);
		mTitleBar.mAction.setOnClickListener(this);
		mStatusView.setLoadErrorListener(this);
	}

	private void initData() {
		List<Topic> list = DaoManager.getDao(TopicDao.class).getLikedTopics();
		// 第一次加入逻辑
		if (!WaquApplication.isRuningService(TopicsEditActivity.this, KeepDownloadService.class.getName())
				&& NetworkUtil.isConnected(TopicsEditActivity.this) && !Session.getInstance().isLogined()
				&& !CommonUtil.isEmpty(list)
				&& PrefsUtil.getCommonBooleanPrefs("flag_first_enter_topic", true)) {
			LoginControllerActivity.invoke(TopicsEditActivity.this, LoginControllerActivity.TYPE_LOGIN_CAN_CANCLE,
					getRefer(), getString(R.string.login_tip_commmon), "etopic");
			PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_topic", false);
		}
		// With no topics there is nothing to edit, so the edit action is hidden.
		mTitleBar.mAction.setVisibility(CommonUtil.isEmpty(list) ? View.GONE : View.VISIBLE);
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
		// The completion status is set first and replaced by the empty status only when the list
		// is empty or null.
		mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
		if (CommonUtil.isEmpty(list)) {
			mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
		}
		if (!CommonUtil.isEmpty(list)) {
			StringBuilder cids = new StringBuilder();
			for (Topic topic : list) {
				// Each cid is followed by "~", so cids 7 and 9 log as "7~9~", with a trailing
				// separator.
				cids.append(topic.cid).append("~");
			}
			Analytics.getInstance().event("ldc", "cids:" + cids.toString(), "refer:" + getRefer(),
					"rseq:" + getReferSeq());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		updateAdapter();
	}

	private void updateAdapter() {
		// Runs only when flagged and the grid holds at least one topic, so an empty list triggers
		// no DAO writes or sync.
		if (mTopicsChanged && mAdapter.getCount() > 0) {
			int len = mAdapter.getList().size();
			for (int i = 0; i < len; i++) {
				Topic topic = mAdapter.getList().get(i);
				// seq takes the grid index, so a topic dragged to the front is saved with seq 0.
				topic.seq = i;
				// 序号改变标记加1，同步比较本地
				topic.ver++;
				// Each update runs on the calling thread; only the server sync below runs on a new
				// thread.
				DaoManager.getDao(TopicDao.class).update(topic);
			}
			// 同步服务器
			new Thread(new Runnable() {
				@Override
				public void run() {
					TopicKeeper.syncLikeTopics(false);
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 119 returning RESULT_OK closes this screen too. Through the overridden finish(),
		// in edit mode this only leaves edit mode.
		if (resultCode == RESULT_OK && requestCode == 119) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		if (isEidtStatus) {
			updateEditStatus();
		} else {
			Intent intent = new Intent();
			intent.putExtra("extra_topic_change_like", mTopicsChanged);
			setResult(RESULT_OK, intent);
			super.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getRefer() {
		return "etopic";
	}

	@Override
	public void onClick(View view) {
		if (view == mTitleBar.mAction) {
			updateEditStatus();
		} else if (view == mAddTopicTv) {
			SearchActivity.invoke(TopicsEditActivity.this, getRefer());
		}
	}

	private void updateEditStatus() {
		isEidtStatus = !isEidtStatus;
		if (isEidtStatus) {
			mTitleBar.mAction.setText("完成");
			mAddTopicRlayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		} else {
			// Must run before initData. initData replaces the adapter list with a fresh store
			// read, which would discard the dragged order if it were not saved first.
			updateAdapter();
			mTitleBar.mAction.setText("编辑");
			// The add-topic row is shown again once editing ends.
			mAddTopicRlayout.setVisibility(View.VISIBLE);
			initData();
		}
	}

	@Override
	public void onError() {

	}

	@Override
	public void onEmptyError() {

	}
}
