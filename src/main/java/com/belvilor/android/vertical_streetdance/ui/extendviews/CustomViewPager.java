/*
 * ViewPager subclass that only forwards the two standard constructors, so it behaves as a plain
 * ViewPager and can be declared in layout XML.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager of the tabbed screens, whose pages a PageSlidingIndicator follows.
 */
public class CustomViewPager extends ViewPager {
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
