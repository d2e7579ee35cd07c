/*
 * Renders a system-style notice row in the chat list: the adapter hands each message to
 * setCardContent, which sets the shared send-time label through the base class and puts the notice
 * text, read from the data field of the message's ImExtUserInfo, in a centred content view.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.adapter.ChatMsgListAdapter;
import com.belvilor.android.vertical_streetdance.im.model.ChatMsgInfo;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;

/**
 * A custom notice in the chat (e.g. "你们已互相关注了"), shown centred like a group tip: the text is
 * the data of the message's user data.
 */
public class ImCustomSysView extends AbsChatMsgView {

	private TextView mChatContentTv;

	public ImCustomSysView(Context context, String refer, ChatMsgListAdapter adapter) {
		super(context, refer, adapter);
		LayoutInflater.from(mContext).inflate(R.layout.live_im_chat_item_group_tips, this);
		mSendTimeTv = (TextView) findViewById(R.id.tv_sendtime);
		mChatContentTv = (TextView) findViewById(R.id.tv_msg_content);
	}

	@Override
	public void setCardContent(ChatMsgInfo chatMsgInfo, int position, ViewGroup parent) {
		// A null message leaves the row exactly as it was.
		if (chatMsgInfo != null) {
			mPosition = position;
			mChatMsgInfo = chatMsgInfo;
			setSendTime();
			ImExtUserInfo info = chatMsgInfo.getIMUserInfo();
			// Text counts as present only when the user info exists and StringUtil.isNotNull
			// accepts its data; otherwise the content view is emptied and collapsed, so a recycled
			// row never keeps an earlier notice's text.
			boolean hasText = info != null && StringUtil.isNotNull(info.data);
			mChatContentTv.setText(hasText ? info.data : "");
			mChatContentTv.setVisibility(hasText ? VISIBLE : GONE);
		}
	}
}
