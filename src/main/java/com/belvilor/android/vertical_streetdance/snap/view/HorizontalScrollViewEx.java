/*
 * HorizontalScrollView that notifies a single listener on every change of scroll position, since
 * onScrollChanged runs for drags, flings and scrolls set in code alike. The listener gets no
 * offsets and must read the scroll position itself.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports every scroll change (drag or fling) to its listener, so the
 * selection times and the visible thumbnails can follow the strip.
 */
public class HorizontalScrollViewEx extends HorizontalScrollView {

	private OnFlingListener mOnFlingListener;

	public HorizontalScrollViewEx(Context context) {
		super(context);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is kept: a later call replaces it, and null stops notifications.
	 */
	public void setOnFlingListener(OnFlingListener listener) {
		mOnFlingListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the new position is already in place when the listener
		// reads it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnFlingListener != null) {
			mOnFlingListener.onFlingScrollChange();
		}
	}

	public interface OnFlingListener {
		void onFlingScrollChange();
	}
}
