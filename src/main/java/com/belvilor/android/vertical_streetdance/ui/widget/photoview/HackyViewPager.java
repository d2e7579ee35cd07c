/*
 * Wraps the pager's touch interception in a catch, so a malformed multi-touch event does not end
 * the app.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable photos: a pinch can hand it pointer events it cannot track, which it
 * then ignores instead of crashing.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event to the child photo view, as if the pager had not
			// looked at it.
			return false;
		}
	}
}
