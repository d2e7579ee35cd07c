/*
 * Leaves the inflated view as laid out, because initView and setData do nothing; item clicks still
 * reach the base class listener.
 */
package com.belvilor.android.vertical_streetdance.ui.holder;

import android.content.Context;
import android.view.View;

import com.belvilor.android.vertical_streetdance.content.CardContent;

public class RightTurnCardView extends AbsRecyclerViewHolder{

    public RightTurnCardView(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView(View itemView) {

    }

	public void setData(CardContent.Card card, String refer, int pos) {

	}
}
