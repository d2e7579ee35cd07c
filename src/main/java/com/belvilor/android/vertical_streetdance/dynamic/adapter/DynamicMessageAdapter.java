/*
 * Single-type card adapter that creates a DynamicMessageItemView for each DynamicMessage and
 * passes it the adapter's refer and refer ids.
 */
package com.belvilor.android.vertical_streetdance.dynamic.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.dynamic.content.DynamicMessage;
import com.belvilor.android.vertical_streetdance.dynamic.view.DynamicMessageItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class DynamicMessageAdapter extends AbsCardAdapter<DynamicMessage> {

	public DynamicMessageAdapter(Context context, String refer) {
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
	public AbstractCard<DynamicMessage> onCreateItemCard(ViewGroup parent,
			int position, int viewType) {
		// The refer ids are copied at creation, so cards built earlier keep the values the adapter
		// had at that time.
		AbstractCard<DynamicMessage> view = new DynamicMessageItemView(mContext,mRefer);
		view.mReferCid = mReferCid;
		view.mReferWid = mReferWid;
		return view;
	}
}
