/*
 * Adapts group info entries with one card kind: every position reports type 0, and each card is a
 * new ImGroupItemView built from the context and refer.
 */
package com.belvilor.android.vertical_streetdance.im.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.im.model.ImGroupInfo;
import com.belvilor.android.vertical_streetdance.im.view.ImGroupItemView;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

/**
 * @ClassName: GroupInfoAdapter
 * @Description: 群组信息Adapter
 */
public class GroupInfoAdapter extends AbsCardAdapter<ImGroupInfo> {

	public GroupInfoAdapter(Context context, String refer) {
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
	public AbstractCard<ImGroupInfo> onCreateItemCard(ViewGroup parent, int position, int viewType) {
		// Unlike the other card adapters in this package, this one sets no mAdapter back reference
		// on the card.
		return new ImGroupItemView(mContext, mRefer);
	}

}
