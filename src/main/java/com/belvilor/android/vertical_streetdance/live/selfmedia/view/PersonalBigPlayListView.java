/*
 * Big-playlist card for personal pages: it reuses the parent card's binding, adds a top margin to
 * the playlist layout and reports the playlist as scanned for analytics.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.card.AbsCardBigPlayListView;

public class PersonalBigPlayListView extends AbsCardBigPlayListView{

	public PersonalBigPlayListView(Context context, String refer) {
		super(context, refer);
	}

	public PersonalBigPlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalBigPlayListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCardContent(CardContent.Card card, int position,ViewGroup viewGroup) {
		super.setCardContent(card, position, viewGroup);
		// The cast requires mCardBigPlayListLayout to sit inside a LinearLayout; any other parent
		// throws ClassCastException.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCardBigPlayListLayout.getLayoutParams();
		// Sets the top margin to global_padding and the left, right and bottom margins to 0, which
		// replaces any margins set in the layout.
		params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.global_padding), 0, 0);
		// Runs on every bind after the parent binding, reporting the playlist with this card's
		// refer and position.
		analyticsScanedPlids(mCard.playlist, getCardRefer(),mPosition);
	}
}
