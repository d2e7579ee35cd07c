/*
 * Section-header card in the same card list: it inflates a single text label and shows the fixed
 * text 热门推荐 whatever card or position it is given.
 */
package com.belvilor.android.vertical_streetdance.live.selfmedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.content.AnchorContent;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class CardLiveLabelView extends AbstractCard<AnchorContent.AnchorCard> {

	private TextView mTipView;
	public CardLiveLabelView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardLiveLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.include_card_label_view, this);
		mTipView = (TextView) findViewById(R.id.tv_label_view);
	}

	@Override
	public void setCardContent(AnchorContent.AnchorCard card, int position, ViewGroup viewGroup) {
		 // The card and position arguments are ignored, so even a null card still shows the label.
		 mTipView.setText("热门推荐");
	}

}
