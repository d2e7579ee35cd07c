/*
 * Adapts live-hall chat messages into three card kinds. getItemCardType maps each message's
 * element to a type, and onCreateItemCard builds the matching card. Text and voice cards receive
 * the live room set through setLive, and text cards also receive the reply listener. Every card
 * gets a back reference to this adapter.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.tencent.TIMElem;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallChatView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallCommonMsgItemView;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveHallSysMsgItemView;
import com.belvilor.android.vertical_streetdance.live.view.LiveVoiceItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/** 
 * @ClassName: ChatHallMessageAdapter 
 * @Description: 直播大厅聊天adapter
 */
public class ChatHallMessageAdapter extends AbsCardAdapter<ChatMsgInfo> {
	
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_TIP = 1;
	public static final int TYPE_VOICE = 2;
	
	/**
	 * Read once in the constructor, and it decides whether sound messages become playable voice
	 * cards.
	 */
	private UserInfo mUserInfo;
	private static final int VIEW_TYPE_COUNT = 3;
	private LiveHallChatView.LiveChatViewReplayListener mListener;
	/**
	 * Passed into cards when they are constructed, so cards built before a setLive call keep the
	 * value that was current then.
	 */
	public Live mLive;

	public ChatHallMessageAdapter(Context context, LiveHallChatView.LiveChatViewReplayListener atClickListener, String mRefer) {
		super(context, mRefer);
		mListener = atClickListener;
		mUserInfo = Session.getInstance().getCurUserInfo(); 
	}

	@Override
	public int getCardTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ChatMsgInfo chatMsgInfo = getList().get(position);
		TIMElem elem = chatMsgInfo.getElem();
		// Text gives TYPE_TEXT. Sound gives TYPE_VOICE only when the current user is a live
		// creator, and TYPE_TIP otherwise. Any other element, or a null element, gives TYPE_TIP.
		// For example, a sound message seen by an ordinary viewer becomes a tip card.
		int type = TYPE_TEXT;
		if (elem != null) {
			switch (elem.getType()) {
			/**
			 * Text：文本。
			 * Image：图片。
			 * Sound：语音。
			 * Location：地理位置。
			 * Face：动态图。
			 * Video：视频。
			 * File：文件。
			 */
			case Text:
				type = TYPE_TEXT;
				break;
			case Sound:
				//只有主播身份才能听
				if(mUserInfo != null && mUserInfo.isLiveCreater) {
					type = TYPE_VOICE;
				} else {
					type = TYPE_TIP;
				}
				break;
			default:
				type = TYPE_TIP;
				break;
			}
		}else {
			type = TYPE_TIP;
		}
		return type;
	}
	
	public void setLive(Live live) {
		mLive = live;
	}
	
	@Override
	public AbstractCard<ChatMsgInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<ChatMsgInfo> chatView = null;
		switch (viewType) {
		case TYPE_TEXT:
			chatView = new LiveHallCommonMsgItemView(mContext,mListener,mRefer,mLive);
			break;
		case TYPE_VOICE:
			chatView = new LiveVoiceItemView(mContext,mRefer,mLive);
			break;

		default:
			// TYPE_TIP and any unlisted type end up here as system-message cards.
			chatView = new LiveHallSysMsgItemView(mContext,mRefer); 
			break;
		}
		chatView.mAdapter = this;
		return chatView;
	}

}
