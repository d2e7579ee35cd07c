/*
 * Adapts private chat messages into eight card kinds. getItemCardType checks the message element
 * first: text and image split into sent or received by getIsSelf, and any other element becomes a
 * group tip. Messages with no element fall back on the attached extended user info. There, share
 * and web-chat types again split by sender, and every other type is a custom system tip.
 * onCreateItemCard builds the card for each type and passes this adapter into most of them.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElemType;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.im.presenter.OnFailMsgClickListener;
import com.belvilor.android.vertical_streetdance.im.presenter.OnItemDeleteListener;
import com.belvilor.android.vertical_streetdance.im.view.ImCustomSysView;
import com.belvilor.android.vertical_streetdance.im.view.ImGroupTipView;
import com.belvilor.android.vertical_streetdance.im.view.ImReceiveImageView;
import com.belvilor.android.vertical_streetdance.im.view.ImReceiveTextView;
import com.belvilor.android.vertical_streetdance.im.view.ImReciveShareView;
import com.belvilor.android.vertical_streetdance.im.view.ImSendImageView;
import com.belvilor.android.vertical_streetdance.im.view.ImSendShareView;
import com.belvilor.android.vertical_streetdance.im.view.ImSendTextView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/**
 * 
 * @ClassName: ChatMsgListAdapter
 */
public class ChatMsgListAdapter extends AbsCardAdapter<ChatMsgInfo> {

	public static final int TYPE_TEXT_SEND = 0; // 文本发送
	public static final int TYPE_TEXT_RECV = 1; // 文本接收
	public static final int TYPE_IMAGE_SEND = 2; // 图片发送
	public static final int TYPE_IMAGE_RECV = 3; // 图片接收
	public static final int TYPE_GROUP_TIPS = 4; // 群提示
	public static final int TYPE_CUSTOM_TIPS = 5; // 自定义系统消息
	public static final int TYPE_SHARE_SEND = 6; // 分享发送
	public static final int TYPE_SHARE_RECV = 7; // 分享接收
	
	/**
	 * Null until setOnChatMsgLongClickListener is called, and likewise for the fail-click listener
	 * through its own setter.
	 */
	public OnItemDeleteListener mChatMsgLongClickListener;
	public OnFailMsgClickListener mFailMsgClickListener;
	/**
	 * Matches the eight type constants, numbered 0 through 7.
	 */
	private static final int TYPE_COUNT = 8;

	public ChatMsgListAdapter(Context context, String refer) {
		super(context, refer);
	}

	public void setOnChatMsgLongClickListener(OnItemDeleteListener mChatMsgLongClickListener) {
		this.mChatMsgLongClickListener = mChatMsgLongClickListener;
	}

	public void setOnFailMsgClickListener(OnFailMsgClickListener mFailMsgClickListener) {
		this.mFailMsgClickListener = mFailMsgClickListener;
	}

	@Override
	public int getCardTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ChatMsgInfo chatMsgInfo = getList().get(position);
		// The element takes priority over the extended info, so a message that has an element is
		// never classed as a share or custom tip.
		if (chatMsgInfo.getElem() != null) {
			if (chatMsgInfo.getElem().getType() == TIMElemType.Text) {
				return chatMsgInfo.getIsSelf() ? TYPE_TEXT_SEND : TYPE_TEXT_RECV;
			} else if (chatMsgInfo.getElem().getType() == TIMElemType.Image) {
				return chatMsgInfo.getIsSelf() ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
			} else {
				return TYPE_GROUP_TIPS;
			}
		} else {
			ImExtUserInfo imExtUserInfo = chatMsgInfo.getIMUserInfo();
			if (imExtUserInfo == null) {
				// With neither an element nor extended info the type is -1, which no named case in
				// onCreateItemCard matches.
				return -1;
			} else {
				// Example: extended type "share" from the current user gives TYPE_SHARE_SEND (6),
				// and from someone else TYPE_SHARE_RECV (7). Any other extended type, such as an
				// empty one, gives TYPE_CUSTOM_TIPS (5).
				if ("share".equals(imExtUserInfo.type) || "message_chat_web".equals(imExtUserInfo.type)) {
					return chatMsgInfo.getIsSelf() ? TYPE_SHARE_SEND : TYPE_SHARE_RECV;
				}
				return TYPE_CUSTOM_TIPS;
			}
		}
	}

	@Override
	public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<ChatMsgInfo> chatView = null;
		switch (viewType) {
			case TYPE_TEXT_SEND:
				chatView = new ImSendTextView(mContext, mRefer, this);
				break;
			case TYPE_TEXT_RECV:
				chatView = new ImReceiveTextView(mContext, mRefer, this);
				break;
			case TYPE_IMAGE_SEND:
				chatView = new ImSendImageView(mContext, mRefer, this);
				break;
			case TYPE_IMAGE_RECV:
				chatView = new ImReceiveImageView(mContext, mRefer, this);
				break;
			case TYPE_GROUP_TIPS:
				// Group tip cards are the only named type built without this adapter passed in;
				// mAdapter is still assigned after the switch.
				chatView = new ImGroupTipView(mContext, mRefer);
				break;
			case TYPE_CUSTOM_TIPS:
				chatView = new ImCustomSysView(mContext, mRefer, this);
				break;
			case TYPE_SHARE_SEND:
				chatView = new ImSendShareView(mContext, mRefer, this);
				break;
			case TYPE_SHARE_RECV:
				chatView = new ImReciveShareView(mContext, mRefer, this);
				break;
			default:
				// Any unmatched type, such as -1, falls back to a live-hall text card built from
				// the context and refer only.
				chatView = new LiveHallCommonMsgItemView(mContext, mRefer);
				break;
		}
		chatView.mAdapter = this;
		return chatView;
	}
}
