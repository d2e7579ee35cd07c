/*
 * Hosts the live room's private-message screens as layers in one FrameLayout panel, 60% of the
 * screen height, at the bottom over a translucent backdrop. The conversation list is the fixed
 * base layer. The chat detail, request list and friend list are created on first open, reused
 * afterwards and raised over the base by showOnTop. As the LiveMsgActionPresenter, these child
 * views call back here to open or close one another, and closing the chat or the request list
 * refreshes the conversation list or its request count.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;

/**
 * Private messages inside a live room: a panel over the lower part of the room holding the
 * conversation list, with the chat, the friend list and the follow requests opened over it. Back
 * closes the top one; a tap above the panel closes the whole panel.
 */
public class LiveMsgConversationView extends AbsBaseLiveView implements LiveMsgActionPresenter, View.OnClickListener {

	private FrameLayout mPanel;
	private ImConversationListView mConversationView;
	private ImChatDetailView mChatDetailView;
	private ApplyAttendView mApplyView;
	private ImFriendListView mFriendView;

	public LiveMsgConversationView(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#66000000"));
		setOnClickListener(this);
		mPanel = new FrameLayout(context);
		// A clickable panel absorbs its own taps, so only taps on the dim area above it reach this
		// view's listener and close everything.
		mPanel.setClickable(true);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ScreenUtil.getScreenHeight(context) * 0.6f));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(mPanel, lp);
		mConversationView = new ImConversationListView(context);
		mConversationView.setInLive(true);
		mConversationView.setRefer(mAvLiveActivity.getRefer());
		mConversationView.setLiveMsgActionListener(this);
		mPanel.addView(mConversationView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void showOnTop(View view) {
		// The view is added only on its first show; later shows just raise and reveal it, so it is
		// never added to the panel twice.
		if (view.getParent() == null) {
			mPanel.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		view.bringToFront();
		view.setVisibility(VISIBLE);
	}

	/**
	 * Resets to the base layer: hides every layer above it, then reloads the list and its request
	 * count.
	 */
	public void showConversationView() {
		hideChatDetailView();
		closeApplyView();
		closeFriendView();
		mConversationView.initData();
		mConversationView.updateApplyCount();
	}

	@Override
	public void openChatDetail(UserInfo userInfo) {
		if (mChatDetailView == null) {
			mChatDetailView = new ImChatDetailView(getContext());
			mChatDetailView.setLiveMsgActionListener(this);
		}
		// The reused chat view is cleared before it is bound to the new user and reloaded.
		mChatDetailView.clearCache();
		mChatDetailView.setChatInfo(true, userInfo, mAvLiveActivity.getRefer());
		mChatDetailView.initData(true);
		showOnTop(mChatDetailView);
	}

	@Override
	public void hideChatDetailView() {
		// Only hiding a visible chat triggers the list reload, so extra calls cost nothing.
		if (mChatDetailView != null && mChatDetailView.getVisibility() == VISIBLE) {
			mChatDetailView.setVisibility(GONE);
			mConversationView.initData();
		}
	}

	@Override
	public void openApplyListView() {
		if (mApplyView == null) {
			mApplyView = new ApplyAttendView(getContext());
			mApplyView.initView(true);
			mApplyView.setLiveMsgActionListener(this);
		}
		mApplyView.loadData();
		showOnTop(mApplyView);
	}

	@Override
	public void closeApplyView() {
		// As with the chat, the request count is refreshed only when a visible list is closed.
		if (mApplyView != null && mApplyView.getVisibility() == VISIBLE) {
			mApplyView.setVisibility(GONE);
			mConversationView.updateApplyCount();
		}
	}

	@Override
	public void openFriendListView() {
		if (mFriendView == null) {
			mFriendView = new ImFriendListView(getContext());
			mFriendView.initView(true, mAvLiveActivity.getRefer());
			mFriendView.setLiveMsgActionListener(this);
		}
		mFriendView.loadData();
		showOnTop(mFriendView);
	}

	@Override
	public void closeFriendView() {
		// Unlike the other close methods, this one skips the visibility check and refreshes
		// nothing.
		if (mFriendView != null) {
			mFriendView.setVisibility(GONE);
		}
	}

	@Override
	public void hideConversationView() {
		hideView();
	}

	/**
	 * Results reach only the chat view, and only once it has been created.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mChatDetailView != null) {
			mChatDetailView.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Back first closes an open chat, friend list or request list.
	 */
	@Override
	public boolean canBack() {
		// Array order sets the priority: chat, then friend list, then request list. Each back
		// press closes one layer and returns false; true means no layer was open.
		View[] views = {mChatDetailView, mFriendView, mApplyView};
		for (View view : views) {
			if (view != null && view.getVisibility() == VISIBLE) {
				if (view == mChatDetailView) {
					hideChatDetailView();
				} else if (view == mFriendView) {
					closeFriendView();
				} else {
					closeApplyView();
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only taps on this view itself, the dim area, close the panel.
		if (v == this) {
			hideView();
		}
	}
}
