/*
 * Shows a card's title text as a plain heading with no click handling.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;

public class CardTitleView extends AbstractCard<CardContent.Card> {

    private TextView mTitleView;

    public CardTitleView(Context context, String refer) {
        super(context, refer);
        init();
    }

    /**
     * Constructor used when the view is inflated from layout XML with attributes instead of being
     * created with a refer.
     */
    public CardTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_card_tip_view, this);
        mTitleView = (TextView) findViewById(R.id.tv_tip_view);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {

        // A null card leaves the previous title in place, and a title that StringUtil.isNull
        // reports is shown as empty text.
        if(card != null){
            mCard = card;
            mTitleView.setText(StringUtil.isNull(mCard.title) ? "" : mCard.title);
        }
    }
}
