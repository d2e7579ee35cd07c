/*
 * Adapts conversations for the conversation list with a single card kind. Group and one-to-one
 * conversations both map to TYPE_CONVERSITATION_GROUP_OR_C2C. Every card created is an
 * ImGroupConversationView tied back to this adapter.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.im.model.ImMessageConversation;
import com.belvilor.android.vertical_streetdance.im.view.ImGroupConversationView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/**
 * @ClassName: ConversationListAdapter
 * @Description: 聊天对话列表Adapter
 */
public class ConversationListAdapter extends AbsCardAdapter<ImMessageConversation> {

	public static final int TYPE_CONVERSITATION_GROUP_OR_C2C = 1; // 群聊or单聊

	/**
	 * Declares two card types, while getItemCardType only ever returns 1 or -1.
	 */
	private static final int TYPE_COUNT = 2;

	public ConversationListAdapter(Context context, String refer) {
		super(context, refer);
		mRefer = refer;
	}

	@Override
	public int getCardTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemCardType(int position) {
		ImMessageConversation imMessageConversation  = getList().get(position);
		// Null entries and any type other than "c_group" or "c_c2c" get -1.
		if(imMessageConversation != null && ("c_group".equals(imMessageConversation.getType()) 
				|| "c_c2c".equals(imMessageConversation.getType()))){
			return TYPE_CONVERSITATION_GROUP_OR_C2C;
		}else {
			return -1;
		}
	}

	@Override
	public AbstractCard<ImMessageConversation> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		AbstractCard<ImMessageConversation> chatView = null;
		// The view type is not consulted, so every row gets the same card class.
		chatView = new ImGroupConversationView(mContext, mRefer);

		if (chatView != null) {
			chatView.mAdapter = this;
		}
		return chatView;
	}
}
