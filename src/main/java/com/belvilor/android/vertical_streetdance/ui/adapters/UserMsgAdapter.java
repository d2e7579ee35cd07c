/*
 * Card adapter for user messages: every position uses the single card type 0, and each card is a
 * CardUserMsgView built with the adapter's refer string.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.content.UserMsgContent;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;
import com.belvilor.android.vertical_streetdance.ui.card.CardUserMsgView;

public class UserMsgAdapter extends AbsCardAdapter<UserMsgContent.UserMsg> {
    
    public UserMsgAdapter(Context context, String refer) {
        super(context, refer);
    }

    @Override
    public int getItemCardType(int position) {
        return 0;
    }

    @Override
    public int getCardTypeCount() {
        return 1;
    }

    @Override
    public AbstractCard<UserMsgContent.UserMsg> onCreateItemCard(ViewGroup parent, int position, int type) {
    	// The refer cid and wid are copied into the card when it is created.
    	AbstractCard<UserMsgContent.UserMsg> card = new CardUserMsgView(mContext, mRefer);
    	card.mReferCid = mReferCid;
		card.mReferWid = mReferWid;
        return card;
    }
    
    
}
