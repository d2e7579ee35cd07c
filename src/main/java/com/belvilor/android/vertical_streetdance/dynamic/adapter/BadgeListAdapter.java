/*
 * Card adapter with a single card type that builds a BadgeListItemView for every Badge row and
 * passes it the adapter's refer, mReferCid and mReferWid.
 */
package com.belvilor.android.vertical_streetdance.dynamic.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Badge;
import com.belvilor.android.vertical_streetdance.dynamic.view.BadgeListItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class BadgeListAdapter extends AbsCardAdapter<Badge>{

	public BadgeListAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public int getCardTypeCount() {
		return 1;
	}

	@Override
	public int getItemCardType(int position) {
		return 0;
	}

	@Override
	public AbstractCard<Badge> onCreateItemCard(ViewGroup parent,
			int position, int viewType) {
		// The refer ids are copied when the card is created, so later changes to the adapter's
		// fields do not reach cards that already exist.
		AbstractCard<Badge> view = new BadgeListItemView(mContext, mRefer);
		view.mReferCid = mReferCid;
		view.mReferWid = mReferWid;
		return view;
	}

}
