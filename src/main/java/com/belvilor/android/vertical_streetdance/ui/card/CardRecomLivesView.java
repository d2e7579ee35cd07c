/*
 * Shows a recommendation card holding a container of live-stream child views. Binding a card with
 * lives reconciles the container's children with the list, reusing, adding or removing
 * CardIncludeLiveView instances so that each live has one view, in list order. Afterwards each
 * live gets an exposure report, and the card as a whole sends one event carrying refer, position
 * and a sequence value.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

/**
 * 推荐页直播view
 *
 */
public class CardRecomLivesView extends AbstractCard<CardContent.Card>{

	private int mPosition;
	private LinearLayout mLiveContainerLayout;
	
	public CardRecomLivesView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardRecomLivesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_recom_anchor_view, this);
		mLiveContainerLayout = (LinearLayout) findViewById(R.id.ll_live_container);
	}
	
	@Override
	public void setCardContent(CardContent.Card data, int pos, ViewGroup parent) {
		// Null data or an empty lives list returns before anything is stored, so no exposure is
		// reported and the old children stay.
		if (data == null || CommonUtil.isEmpty(data.lives)) {
			return;
		}
		mPosition = pos;
		mCard = data;
		// After reconciling, one card-level event is sent. Its rseq comes from the hosting
		// BaseActivity when there is one, and otherwise from the current time in milliseconds.
		setValueInfo();
		//上报曝光
		Analytics.getInstance().event("chipps",  "refer:" + getCardRefer(), "pos:" + mPosition,"rseq:" + ((mContext instanceof BaseActivity) ? ((BaseActivity)mContext).getReferSeq() :  System.currentTimeMillis()));
	}

	private void setValueInfo() {
		if(mLiveContainerLayout != null && !CommonUtil.isEmpty(mCard.lives)){
			// Children are built with the refer, position, cid and query current at creation.
			// Reused children keep those values and only receive new live data, so a recycled
			// card's children carry the position from when they were built.
			if(mLiveContainerLayout.getChildCount() == 0){
				for (Live live : mCard.lives) {
					CardIncludeLiveView view = new CardIncludeLiveView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
					view.setLiveInfo(live);
					mLiveContainerLayout.addView(view);
				}
			} else if(mLiveContainerLayout.getChildCount() > mCard.lives.size()){
				int count = mLiveContainerLayout.getChildCount();
				for (int index = 0; index < count; index++) {
					if(index < mCard.lives.size()){
						CardIncludeLiveView view = (CardIncludeLiveView) mLiveContainerLayout.getChildAt(index);
						view.setLiveInfo(mCard.lives.get(index));
					} else {
						// surplus views shift down after each removal
						mLiveContainerLayout.removeViewAt(mCard.lives.size());
					}
				}
			} else {
				// With equal or fewer children, the existing ones are rebound and new views
				// appended for the rest. For 2 children and 4 lives, indices 0–1 rebind and 2–3
				// are added; each add grows getChildCount, so the check stays in step.
				int count = mCard.lives.size();
				for (int index = 0; index < count; index++) {
					if(index < mLiveContainerLayout.getChildCount()){
						CardIncludeLiveView view = (CardIncludeLiveView) mLiveContainerLayout.getChildAt(index);
						view.setLiveInfo(mCard.lives.get(index));
					} else {
						CardIncludeLiveView view = new CardIncludeLiveView(mContext, getCardRefer(), mPosition, mReferCid, getQuery());
						view.setLiveInfo(mCard.lives.get(index));
						mLiveContainerLayout.addView(view);
					}
				}
			}
			
			// Every live is reported each time the card is bound, including a rebind of the same
			// card.
			for (Live live : mCard.lives) {
				analyticsScanedLives(live, getCardRefer(), mPosition);
			}
		}
	}
}
