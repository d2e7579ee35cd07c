/*
 * Card that shows a trend's picture-and-text item by inflating a layout and forwarding the card's
 * refer, position, adapter and trend to an inner DynamicPicTextView. setCardContent stores the
 * card and position, fills the inner view through setDynamicInfo, and then passes the trend, refer
 * and position to analyticsScanedDynamics.
 */
package com.belvilor.android.vertical_streetdance.dynamic.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.view.DynamicPicTextView;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class CardDynamicPicView extends AbstractCard<CardContent.Card> {

	private DynamicPicTextView mDynamicView;
	private DynamicActionListener mDynamicActionListener;
	private int mPosition;

	/**
	 * The listener must be set before initView, because initView hands it to the inner view.
	 */
	public CardDynamicPicView(Context context, String refer, DynamicActionListener dynamicActionListener) {
		super(context, refer);

		mDynamicActionListener = dynamicActionListener;	
		initView();
	}

	/**
	 * This XML constructor leaves mDynamicActionListener null, so the inner view receives a null
	 * listener.
	 */
	public CardDynamicPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
		// A card without a trend is ignored, so a recycled view keeps showing its previous
		// content.
		if(card == null || card.trend == null) {
			return;
		}
		mCard = card;
		mPosition = position;
		setDynamicInfo();
		analyticsScanedDynamics(card.trend, getCardRefer(), mPosition);
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.layer_item_dynamic_pic, this);
		mDynamicView = (DynamicPicTextView)findViewById(R.id.view_dynamic_pic);
		mDynamicView.setDynamicActionListener(mDynamicActionListener);
	}

	private void setDynamicInfo() {
		if(mCard == null || mCard.trend == null) {
			return;
		}
		mDynamicView.setRefer(getCardRefer());
		mDynamicView.setPosition(mPosition);
		mDynamicView.setAdapter(mAdapter);
		mDynamicView.setDynamicValue(mCard.trend);
	}
}
