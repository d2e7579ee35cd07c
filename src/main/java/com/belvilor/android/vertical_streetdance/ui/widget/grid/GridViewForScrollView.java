/*
 * Lets a GridView report the height of all its rows, so a surrounding scroll view does the
 * scrolling instead of the grid.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView: it measures tall enough to show all its rows.
 */
public class GridViewForScrollView extends GridView {

	public GridViewForScrollView(Context context) {
		super(context);
	}

	public GridViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the largest size a MeasureSpec can hold, since its top two bits carry the mode.
		// With AT_MOST, the grid sizes itself to all its rows.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
