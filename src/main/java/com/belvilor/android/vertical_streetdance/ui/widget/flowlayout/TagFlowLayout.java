/*
 * Sets the flow spacing to 8dp, so at density 2 each tag gets 8px on each side and neighbours sit
 * 16px apart.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow of tag views, kept apart by a small gap even when the tags carry no margins.
 */
public class TagFlowLayout extends FlowLayout {

	public TagFlowLayout(Context context) {
		this(context, null);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}
}
