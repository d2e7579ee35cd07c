/*
 * Shows one private conversation. setChatInfo must run first: it builds the adapter and looks up
 * the C2C conversation that initData loads pages from. Loaded history, incoming messages from the
 * peer and messages being sent all go into the adapter's list in display order, oldest first. The
 * view listens for IM messages only while attached to a window. It reports read or sent changes
 * with the local broadcast that MessageChangeReceiver handles.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.helper.ImMessageUtil;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.vertical_streetdance.im.presenter.OnFailMsgClickListener;
import com.belvilor.android.vertical_streetdance.im.presenter.OnItemDeleteListener;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私聊详情: the messages with one user, oldest at the top, with the input bar under them. Pulling
 * down loads earlier messages; new messages from that user appear as they come and are marked read
 * while the view is shown. In a live room (inLive) the back button closes the panel through the
 * LiveMsgActionPresenter instead of finishing the activity.
 */
public class ImChatDetailView extends RelativeLayout implements View.OnClickListener, ImBottomContainerView.SendMsgListener,
		OnItemDeleteListener, OnFailMsgClickListener, ScrollOverListView.OnPullDownListener, TIMMessageListener {

	/**
	 * Number of messages fetched per history page.
	 */
	private static final int PAGE_SIZE = 20;

	private BaseTitleBar mTitleBar;
	private ScrollOverListView mListView;
	private ImBottomContainerView mBottomView;
	private ChatMsgListAdapter mAdapter;
	private LiveMsgActionPresenter mListener;
	private TIMConversation mConversation;
	private UserInfo mToUserInfo;
	private boolean mInLive;
	/**
	 * True while a fetch is in flight, so a second pull-down during it is ignored instead of
	 * loading the same page twice.
	 */
	private boolean isLoading;

	public ImChatDetailView(Context context) {
		super(context);
		init();
	}

	public ImChatDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.include_im_chat_detail, this);
		mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
		mTitleBar.mImageSearch.setVisibility(GONE);
		mTitleBar.mImageLogo.setOnClickListener(this);
		mListView = (ScrollOverListView) findViewById(R.id.lv_chat_msg);
		mBottomView = (ImBottomContainerView) findViewById(R.id.v_chat_bottom);
		mBottomView.setOnSendMsgListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setHideFooter();
	}

	public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
		mListener = listener;
	}

	public void setChatInfo(boolean inLive, UserInfo toUserInfo, String refer) {
		mInLive = inLive;
		mToUserInfo = toUserInfo;
		mAdapter = new ChatMsgListAdapter(getContext(), refer);
		mAdapter.setOnChatMsgLongClickListener(this);
		mAdapter.setOnFailMsgClickListener(this);
		mListView.setAdapter(mAdapter);
		// The title shows the nickname, falls back to the uid, and is empty when no user was
		// given.
		mTitleBar.mTitleContent.setText(toUserInfo == null ? "" : StringUtil.isNotNull(toUserInfo.nickName) ? toUserInfo.nickName : toUserInfo.uid);
		mBottomView.setToUserInfo(toUserInfo);
		mBottomView.initBottomView();
		// Without a user there is no conversation. initData then only ends the pull-down, and
		// sending shows a toast.
		mConversation = toUserInfo == null ? null : TIMManager.getInstance().getConversation(TIMConversationType.C2C, toUserInfo.uid);
		// Resets the flag for the new chat. A callback from the previous chat's load ignores
		// itself because the adapter has changed.
		isLoading = false;
	}

	/**
	 * refresh: load the newest page; otherwise the page before the oldest message shown.
	 */
	public void initData(final boolean refresh) {
		if (mConversation == null || isLoading) {
			mListView.refreshComplete();
			return;
		}
		isLoading = true;
		// Captured so that callbacks from a load started before setChatInfo replaced the adapter
		// can recognise themselves as stale and return.
		final ChatMsgListAdapter adapter = mAdapter;
		// On refresh, a null anchor asks for the newest messages. Otherwise the oldest message
		// shown is the anchor, and the page before it is returned.
		final TIMMessage last = refresh || mAdapter.getCount() == 0 ? null : mAdapter.getList().get(0).getMessage();
		mConversation.getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
			@Override
			public void onError(int code, String desc) {
				if (adapter != mAdapter) {
					return;
				}
				isLoading = false;
				mListView.refreshComplete();
				LogUtil.d("get chat messages failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess(List<TIMMessage> msgs) {
				if (adapter != mAdapter) {
					return;
				}
				isLoading = false;
				mListView.refreshComplete();
				// The messages come newest first.
				List<ChatMsgInfo> page = new ArrayList<ChatMsgInfo>();
				// Reversed so the page is oldest first, like the list: for example, [m5, m4, m3]
				// becomes [m3, m4, m5].
				for (int i = msgs.size() - 1; i >= 0; i--) {
					page.add(toChatMsgInfo(msgs.get(i)));
				}
				if (refresh) {
					mAdapter.setList(page);
				} else {
					mAdapter.addAll(0, page);
				}
				mAdapter.notifyDataSetChanged();
				if (refresh) {
					scrollToBottom();
				} else {
					// Selects the row that was at the top before the prepend, so the view stays
					// near where the user was instead of jumping to the oldest message.
					mListView.setSelection(page.size());
				}
				// Every successful load, older or newest, marks the conversation read.
				setRead();
			}
		});
	}

	public void clearCache() {
		if (mAdapter != null) {
			mAdapter.clean();
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mBottomView.onActivityResult(requestCode, resultCode, data);
	}

	private static ChatMsgInfo toChatMsgInfo(TIMMessage msg) {
		ChatMsgInfo info = new ChatMsgInfo();
		info.setMessage(msg);
		for (int i = 0; i < msg.getElementCount(); i++) {
			TIMElem elem = msg.getElement(i);
			if (elem.getType() == TIMElemType.Custom) {
				info.setExtElem(elem);
			} else {
				info.setElem(elem);
			}
		}
		return info;
	}

	private void setRead() {
		if (mConversation != null && mConversation.getUnreadMessageNum() > 0) {
			mConversation.setReadMessage();
			// Tells listeners such as the conversation list that the unread counts changed.
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_im_message_change"));
		}
	}

	private void scrollToBottom() {
		// Adapter positions are offset by the list's header views, so the last row is the header
		// count plus the adapter count minus one.
		mListView.setSelection(mListView.getHeaderViewsCount() + mAdapter.getCount() - 1);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removal in onDetachedFromWindow, so only an attached view receives new
		// messages.
		TIMManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		TIMManager.getInstance().removeMessageListener(this);
	}

	@Override
	public boolean onNewMessages(List<TIMMessage> msgs) {
		boolean added = false;
		for (TIMMessage msg : msgs) {
			TIMConversation conversation = msg.getConversation();
			// Only messages from the other side of this same C2C conversation are added. Own
			// messages are skipped because sendMessage has already added them.
			if (mConversation != null && mAdapter != null && conversation != null && conversation.getType() == TIMConversationType.C2C
					&& mConversation.getPeer().equals(conversation.getPeer()) && !msg.isSelf()) {
				// Appended at the end, since incoming messages are the newest.
				mAdapter.getList().add(toChatMsgInfo(msg));
				added = true;
			}
		}
		if (added) {
			mAdapter.notifyDataSetChanged();
			scrollToBottom();
			// Messages that arrive while the view is not visible stay unread.
			if (getVisibility() == VISIBLE) {
				setRead();
			}
		}
		// Other listeners (the notification, the unread counts) still get the messages.
		return false;
	}

	@Override
	public void sendImageMsg(TIMMessage msg) {
		sendMessage(msg);
	}

	@Override
	public void sendTextMsg(TIMMessage msg) {
		sendMessage(msg);
	}

	private void sendMessage(TIMMessage msg) {
		if (mConversation == null) {
			CommonUtil.showToast("消息无法发送");
			return;
		}
		// Fills the offline-push settings from the message's content before sending.
		ImMessageUtil.setOfflinePushSettings(msg, ImMessageUtil.getMsgContent(msg));
		// The row is shown immediately, before the send finishes; both callbacks only redraw the
		// list.
		mAdapter.getList().add(toChatMsgInfo(msg));
		mAdapter.notifyDataSetChanged();
		scrollToBottom();
		mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("send message failed. code: " + code + " errmsg: " + desc);
				// Error code 6011 gets its own toast; any other code gets the general failure
				// text.
				CommonUtil.showToast(code == 6011 ? "对方账号不存在或未登陆！" : "消息发送失败");
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				mAdapter.notifyDataSetChanged();
				// Tells listeners such as the conversation list to reload.
				LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_im_message_change"));
			}
		});
	}

	@Override
	public void onDeleteMsg(int position) {
		if (position >= 0 && position < mAdapter.getCount()) {
			// Removes the row and also calls remove() on its underlying message.
			mAdapter.getList().remove(position).getMessage().remove();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the failed message again as a new message with the same content.
	 */
	@Override
	public void onSendFailMsg(int position) {
		if (position >= 0 && position < mAdapter.getCount()) {
			// Drops the failed row and its message, then copies the elements into a fresh message.
			// sendMessage appends that message, so a resent message moves to the bottom of the
			// list.
			TIMMessage failed = mAdapter.getList().remove(position).getMessage();
			failed.remove();
			TIMMessage msg = new TIMMessage();
			for (int i = 0; i < failed.getElementCount(); i++) {
				msg.addElement(failed.getElement(i));
			}
			sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mImageLogo) {
			mBottomView.hideMsgIputKeyboard();
			if (mInLive) {
				if (mListener != null) {
					mListener.hideChatDetailView();
				}
			} else if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull-down loads older history; it does not reload the newest page.
		initData(false);
	}

	@Override
	public void onMore() {
	}
}
