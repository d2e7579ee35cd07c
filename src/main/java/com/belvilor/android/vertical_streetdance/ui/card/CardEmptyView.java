/*
 * Placeholder card that inflates a fixed empty layout once at construction and ignores whatever
 * data it is bound to, so binding never changes what it shows.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;

public class CardEmptyView extends AbstractCard<CardContent.Card> {

    public CardEmptyView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Marked for Honeycomb and later. Like the other constructors, it ends in the same init.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Binding does nothing, even for a null card, because the content is entirely static layout.
     */
    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.list_item_card_empty, this);
    }
}
