/*
 * Binds an item by handing it and its position to the item view when that view is an AbstractCard,
 * and does nothing for any other view.
 */
package com.belvilor.android.vertical_streetdance.ui.holder;

import android.content.Context;
import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.card.AbstractCard;

public class BaseCardViewHolder<T> extends AbsRecyclerViewHolder<T>{

	public BaseCardViewHolder(Context context, View itemView) {
		super(context, itemView);
	}

	@Override
	protected void initView(View itemView) {
		
	}
    
	public void setViewInfo(T t, int postion) {
		if(itemView!=null &&itemView instanceof AbstractCard){
			((AbstractCard)itemView).setCardContent(t, postion, null);
		}
	}
}
