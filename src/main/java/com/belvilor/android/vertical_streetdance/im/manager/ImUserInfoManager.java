package com.belvilor.android.vertical_streetdance.im.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupSystemElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.helper.ImMessageUtil;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImFriend;

/**
 * Reads the app's user data out of IM message elements, and keeps the unread counts shown in the
 * user centre: comments, praises and picture-post news (saved by the server sync) and private
 * messages (the IM conversations' unread counts).
 */
public class ImUserInfoManager {

	private static ImUserInfoManager sInstance;

	public static synchronized ImUserInfoManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImUserInfoManager();
		}
		return sInstance;
	}

	/**
	 * The user data of a custom or group-system element. Never null: an element without readable
	 * data gives an empty object.
	 */
	public ImExtUserInfo getImExtUserInfo(TIMElem elem) {
		byte[] data = null;
		if (elem instanceof TIMCustomElem) {
			data = ((TIMCustomElem) elem).getData();
		} else if (elem instanceof TIMGroupSystemElem) {
			data = ((TIMGroupSystemElem) elem).getUserData();
		}
		ImExtUserInfo info = null;
		if (data != null && data.length > 0) {
			try {
				info = JsonUtil.fromJson(new String(data, "UTF-8"), ImExtUserInfo.class);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return info == null ? new ImExtUserInfo() : info;
	}

	public int getCommentCount() {
		return PrefsUtil.getCommonIntPrefs("flag_update_comment_msg_count", 0);
	}

	public int getPraiseCount() {
		return PrefsUtil.getCommonIntPrefs("flag_update_praise_msg_count", 0);
	}

	public int getDynamicCount() {
		return PrefsUtil.getCommonIntPrefs("flag_update_dynamic_msg_count", 0);
	}

	/**
	 * Unread private messages over all one-to-one conversations.
	 */
	public long getImUnReadMsgCount() {
		long count = 0;
		for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
			if (conversation.getType() == TIMConversationType.C2C) {
				count += conversation.getUnreadMessageNum();
			}
		}
		return count;
	}

	public long getTotalUnReadCount() {
		return getCommentCount() + getPraiseCount() + getDynamicCount() + getImUnReadMsgCount();
	}

	/**
	 * Deletes every private conversation with its local messages.
	 */
	public void clearImMsg() {
		for (TIMConversation conversation : TIMManager.getInstance().getConversionList()) {
			if (conversation.getType() == TIMConversationType.C2C) {
				TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, conversation.getPeer());
			}
		}
		notifyMessageChange();
	}

	/**
	 * Sends the new friend the "你们已互相关注了" notice that opens the private chat.
	 */
	public void addFriendAndSendMsg(ImFriend friend) {
		TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, friend.uid);
		if (conversation == null) {
			return;
		}
		UserInfo toUser = new UserInfo();
		toUser.uid = friend.uid;
		toUser.nickName = friend.nickName;
		toUser.picAddress = friend.picAddress;
		TIMMessage msg = new TIMMessage();
		msg.addElement(ImExtUserInfo.getFriendExtElem(ImExtUserInfo.ADD_ATTEND_FRIEND, toUser));
		ImMessageUtil.setOfflinePushSettings(msg, "你们已互相关注了");
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
			@Override
			public void onError(int code, String desc) {
				LogUtil.d("send friend msg failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				notifyMessageChange();
			}
		});
	}

	private void notifyMessageChange() {
		LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(new Intent("action_im_message_change"));
	}
}
