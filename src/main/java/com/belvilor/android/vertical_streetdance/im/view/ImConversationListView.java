/*
 * Builds the conversation list in initData. It collects the C2C conversations, asks each for its
 * newest message, and shows the sorted results once every request has answered. Reloads come from
 * pull-down and from the "action_im_message_change" local broadcast, which is received only while
 * the view is attached. mLoadSeq numbers each load so that the results of an older, slower load
 * never replace a newer one. Clicks on rows and on the header open the chat, friends or requests,
 * through the presenter in a live room and as activities elsewhere.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.activity.ApplyAttentionListActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ImFriendListActivity;
import com.belvilor.android.vertical_streetdance.im.adapter.ConversationListAdapter;
import com.belvilor.android.vertical_streetdance.im.content.ImPrivateMsgContent;
import com.belvilor.android.vertical_streetdance.im.model.ImMessageConversation;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.vertical_streetdance.im.receiver.MessageChangeReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.im.task.ApplyCountTask;
import com.belvilor.android.vertical_streetdance.ui.PrivateMsgSettingActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 私信列表: the private conversations, newest first, under a header leading to the friends and
 * the follow requests. In a live room (setInLive(true)) everything opens inside the room through
 * the LiveMsgActionPresenter; elsewhere it opens activities. The list reloads when messages change.
 */
public class ImConversationListView extends RelativeLayout implements ImConverSationHeaderView.OnHeaderClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener, ScrollOverListView.OnPullDownListener, ReceiverCallBack {

	private BaseTitleBar mTitleBar;
	private ScrollOverListView mListView;
	private TextView mEmptyTv;
	private ImConverSationHeaderView mHeaderView;
	private ConversationListAdapter mAdapter;
	private MessageChangeReceiver mMessageChangeReceiver;
	private LiveMsgActionPresenter mListener;
	private boolean mInLive;
	/**
	 * Source tag passed to the adapter and to the screens opened from here. The adapter receives
	 * it once, in init, so setRefer changes only what opened screens receive.
	 */
	private String mRefer = "privatemsg";
	/**
	 * Each initData increments this; only the load whose number still equals it may display its
	 * results.
	 */
	private int mLoadSeq;

	public ImConversationListView(Context context) {
		super(context);
		init();
	}

	public ImConversationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.include_im_conversation_list, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mTitleContent.setText("私信");
		mTitleBar.mImageSearch.setVisibility(GONE);
		mTitleBar.mAction.setText("设置");
		mTitleBar.mAction.setVisibility(VISIBLE);
		mTitleBar.mAction.setOnClickListener(this);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mEmptyTv = (TextView) findViewById(R.id.tv_empty_conversation);
		mListView = (ScrollOverListView) findViewById(R.id.lv_conversation_list);
		mHeaderView = new ImConverSationHeaderView(getContext());
		mHeaderView.setOnHeaderClickListener(this);
		mListView.addHeaderView(mHeaderView);
		mAdapter = new ConversationListAdapter(getContext(), mRefer);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setHideFooter();
	}

	public void setInLive(boolean inLive) {
		mInLive = inLive;
		mTitleBar.mAction.setVisibility(inLive ? GONE : VISIBLE);
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
		mListener = listener;
	}

	public void hideTitleBar() {
		mTitleBar.setVisibility(GONE);
	}

	/**
	 * Reloads the conversations from IM: each private conversation with at least one message,
	 * newest first.
	 */
	public void initData() {
		final int seq = ++mLoadSeq;
		final List<TIMConversation> conversations = new ArrayList<TIMConversation>();
		for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
			if (conversation.getType() == TIMConversationType.C2C) {
				conversations.add(conversation);
			}
		}
		final List<ImMessageConversation> items = new ArrayList<ImMessageConversation>();
		// An array so the anonymous callbacks can share and decrement one counter of conversations
		// that have not answered yet.
		final int[] pending = {conversations.size()};
		// With no conversations no callback will fire, so the empty list is shown directly.
		if (pending[0] == 0) {
			showConversations(items);
		}
		for (final TIMConversation conversation : conversations) {
			conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
				@Override
				public void onError(int code, String desc) {
					onLoaded();
				}

				@Override
				public void onSuccess(List<TIMMessage> msgs) {
					// Conversations that return no message are left out of the list.
					if (msgs != null && !msgs.isEmpty()) {
						items.add(new ImMessageConversation(conversation, msgs.get(0)));
					}
					onLoaded();
				}

				private void onLoaded() {
					// Only the newest load shows, once all its conversations have answered.
					if (--pending[0] == 0 && seq == mLoadSeq) {
						showConversations(items);
					}
				}
			});
		}
	}

	private void showConversations(List<ImMessageConversation> items) {
		Collections.sort(items, new Comparator<ImMessageConversation>() {
			@Override
			public int compare(ImMessageConversation a, ImMessageConversation b) {
				// Compares b with a so the order is descending: timestamp 200 comes before 100.
				return Long.compare(b.getMessage().timestamp(), a.getMessage().timestamp());
			}
		});
		mAdapter.setList(items);
		mAdapter.notifyDataSetChanged();
		// Ends any pull-down spinner, including when the load was started by a broadcast.
		mListView.refreshComplete();
		mEmptyTv.setVisibility(items.isEmpty() ? VISIBLE : GONE);
	}

	/**
	 * Shows the saved count of follow requests at once, then asks the server for the current one.
	 */
	public void updateApplyCount() {
		// The saved value under "sp_apply_count" appears at once, defaulting to 0, until the
		// task's answer replaces it.
		mHeaderView.updateApplyCount(PrefsUtil.getCommonIntPrefs("sp_apply_count", 0));
		new ApplyCountTask(true, new ApplyCountTask.OnApplyCountFinishListener() {
			@Override
			public void onApplyCountFinish(ImPrivateMsgContent privateMsg) {
				mHeaderView.updateApplyCount(privateMsg.applyCount);
			}
		}).start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new receiver is made on each attach and unregistered and dropped on detach, so a
		// detached view gets no broadcasts.
		mMessageChangeReceiver = new MessageChangeReceiver(this);
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageChangeReceiver,
				new IntentFilter("action_im_message_change"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mMessageChangeReceiver != null) {
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageChangeReceiver);
			mMessageChangeReceiver = null;
		}
	}

	@Override
	public void onReceiverCallBack(Intent intent) {
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions include header views. With one header, position 1 is item 0, and a click
		// on the header gives -1 and is ignored.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= mAdapter.getCount()) {
			return;
		}
		ImMessageConversation conversation = mAdapter.getList().get(index);
		if (mInLive) {
			if (mListener != null) {
				mListener.openChatDetail(conversation.getPeerUser());
			}
		} else {
			ChatDetailActivity.invoke(getContext(), conversation.getPeerUser(), mRefer);
		}
	}

	@Override
	public void openFriendView() {
		if (mInLive) {
			if (mListener != null) {
				mListener.openFriendListView();
			}
		} else {
			ImFriendListActivity.invoke(getContext(), mRefer);
		}
	}

	@Override
	public void openApplyView() {
		if (mInLive) {
			if (mListener != null) {
				mListener.openApplyListView();
			}
		} else {
			ApplyAttentionListActivity.invoke(getContext(), mRefer);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageLogo) {
			if (mInLive) {
				if (mListener != null) {
					mListener.hideConversationView();
				}
			} else if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
		} else if (v == mTitleBar.mAction) {
			// This is reachable only outside a live room, because setInLive(true) hides the
			// settings button.
			getContext().startActivity(new Intent(getContext(), PrivateMsgSettingActivity.class));
		}
	}

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onMore() {
	}
}
