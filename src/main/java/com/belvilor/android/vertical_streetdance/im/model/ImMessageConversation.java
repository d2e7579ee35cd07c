/*
 * Wraps a conversation and its newest message as one row of the conversation list, and resolves
 * the peer once, in the constructor. The peer starts out as only the conversation's peer id. Any
 * custom element of the message is read through ImUserInfoManager and may supply the nickname and
 * avatar. getNickName falls back to the uid when no nickname was found. getUnRead asks the
 * conversation on every call, so the count is current rather than a snapshot.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.im.manager.ImUserInfoManager;

/**
 * One row of the conversation list: an IM conversation with its newest message. The peer's name
 * and avatar come from the user data carried by that message (its sender, or its receiver when we
 * sent it).
 */
public class ImMessageConversation {

	private TIMConversation mConversation;
	private TIMMessage mMessage;
	private UserInfo mPeer;

	public ImMessageConversation(TIMConversation conversation, TIMMessage lastMessage) {
		mConversation = conversation;
		mMessage = lastMessage;
		mPeer = new UserInfo();
		mPeer.uid = conversation.getPeer();
		if (lastMessage != null) {
			// Every custom element is visited, so when several carry user data, the last one with
			// a user wins.
			for (int i = 0; i < lastMessage.getElementCount(); i++) {
				TIMElem elem = lastMessage.getElement(i);
				if (elem.getType() == TIMElemType.Custom) {
					ImExtUserInfo info = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
					// For a message we sent, the peer is its receiver; for any other message, the
					// peer is its sender.
					UserInfo user = lastMessage.isSelf() ? info.toUser : info.getFromUser();
					if (user != null) {
						mPeer.nickName = user.nickName;
						mPeer.picAddress = user.picAddress;
					}
				}
			}
		}
	}

	/**
	 * "c_c2c" for a private chat, "c_group" for a group, "c_system" for system notices.
	 */
	public String getType() {
		if (mConversation.getType() == TIMConversationType.C2C) {
			return "c_c2c";
		}
		// Any type other than C2C and Group is reported as system.
		return mConversation.getType() == TIMConversationType.Group ? "c_group" : "c_system";
	}

	public TIMConversation getConversation() {
		return mConversation;
	}

	public TIMMessage getMessage() {
		return mMessage;
	}

	public long getUnRead() {
		return mConversation.getUnreadMessageNum();
	}

	public String getNickName() {
		return StringUtil.isNotNull(mPeer.nickName) ? mPeer.nickName : mPeer.uid;
	}

	public String getAvatar() {
		return mPeer.picAddress;
	}

	/**
	 * The other side, as far as it is known (at least its uid).
	 */
	public UserInfo getPeerUser() {
		return mPeer;
	}
}
