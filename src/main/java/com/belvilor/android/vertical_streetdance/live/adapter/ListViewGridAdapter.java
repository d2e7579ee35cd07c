/*
 * Halves the row count of AbsListAdapter so a subclass can bind two consecutive items per row.
 */
package com.belvilor.android.vertical_streetdance.live.adapter;

import android.content.Context;

import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * List adapter whose rows each show two items side by side, so row n holds items 2n and 2n+1.
 */
public abstract class ListViewGridAdapter<T> extends AbsListAdapter<T> {

	public ListViewGridAdapter(Context context) {
		super(context);
	}

	/**
	 * Rounds up, so an odd last item still gets its own row: 5 items give 3 rows.
	 */
	@Override
	public int getCount() {
		return (super.getCount() + 1) / 2;
	}

	/**
	 * The first item of the row.
	 */
	@Override
	public Object getItem(int position) {
		// Position 2 returns item 4; the row's second item is not returned here.
		return super.getItem(position * 2);
	}
}
