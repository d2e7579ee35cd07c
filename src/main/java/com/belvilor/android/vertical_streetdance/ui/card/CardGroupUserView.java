/*
 * Card that lists a group of users vertically. Each bind clears its container, then adds one
 * CardSingleUserView for each non-null Anchor in the card's users, with a one-dip divider between
 * list positions. The divider margin is read from the dimension resources once, in init.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.widget.NavigationMoreView;

public class CardGroupUserView extends AbstractCard<CardContent.Card> {
	
	private LinearLayout mContextView;
	private NavigationMoreView mMoreView;
	/**
	 * Pixel value of the global_padding_15 dimension, handed to createLine for each divider.
	 */
	private int mMargin;

	public CardGroupUserView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardGroupUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		// A null card is skipped, so the rows from the previous bind stay.
		if(card != null) {
			mCard = card;
			layoutView();
		}
	}
	
	private void init() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.list_item_card_group_user, this);
		mContextView = (LinearLayout) this.findViewById(R.id.ll_context);
		mMargin = (int) this.getContext().getResources().getDimension(R.dimen.global_padding_15);
	}

	private void layoutView() {
		// Clearing first stops a rebind from appending to the previous rows.
		mContextView.removeAllViews();
		if(!CommonUtil.isEmpty(mCard.users)) {
			for(int i = 0 ; i < mCard.users.size();i++) {
				Anchor anchor = mCard.users.get(i);
				if(anchor != null) {
					CardSingleUserView userView = new CardSingleUserView(mContext);
					// The list index is passed even when earlier entries were null, so the indexes
					// follow list positions.
					userView.setVaule(anchor, getCardRefer(), i);
					mContextView.addView(userView);
				}
				// The divider depends only on the index, not on whether the anchor was null; for
				// example, users [A, null, B] yield A, line, line, B.
				if(i != mCard.users.size() - 1) {// Add divider between users
					mContextView.addView(createLine(mMargin, 0, mMargin, 0));
				}
			}
		}
	}

	private View createLine(int marginsLeft, int marginsTop, int marginsRight, int marginsBottom) {
		// The line fills the width and is one dip high, converted to pixels by ScreenUtil, with
		// bg_main as its background.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 1));
		View view = new View(getContext());
		view.setBackgroundResource(R.color.bg_main);
		view.setLayoutParams(pm);
		return view;
	}
}
