/*
 * Shows a big playlist card through the parent's binding. It adds one step: after binding, it
 * reports the playlist as scanned to analytics with the card refer and position.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.content.CardContent;

/**
 * 大的播放列表
 *
 */
public class CardBigPlayListView extends AbsCardBigPlayListView implements View.OnClickListener{

	public CardBigPlayListView(Context context, String refer) {
		super(context, refer);
	}

	public CardBigPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup root) {
		// The parent binds first because the analytics call then reads mCard and mPosition.
		super.setCardContent(card, position, root);
		analyticsScanedPlids(this.mCard.playlist, getCardRefer(), mPosition);
	}

}
