/*
 * Watches its own size changes. After the first layout, a change in height alone is reported as a
 * signed difference to an OnSizeChangedListener, and a large enough change is reported as a shown
 * or hidden flag to a SoftInputMethodListener. Both listeners are optional, work apart from each
 * other and can be set at any time.
 */
package com.belvilor.android.vertical_streetdance.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that notices the soft keyboard from its own height changes: the window shrinks when
 * the keyboard opens and grows back when it closes.
 */
public class CustomRelativeLayout extends RelativeLayout {

	/**
	 * Told true when the layout shrinks past the threshold and false when it grows past it.
	 */
	public interface SoftInputMethodListener {
		void onSoftChange(boolean showSoft);
	}

	public interface OnSizeChangedListener {
		/**
		 * The height lost to the keyboard: positive when it opens, negative when it closes.
		 */
		void onSizeChanged(int value);
	}

	private SoftInputMethodListener mSoftInputMethodListener;
	private OnSizeChangedListener mOnSizeChangedListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSoftInputMethodListener(SoftInputMethodListener listener) {
		mSoftInputMethodListener = listener;
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only a height change at the same width counts; the first layout (old height 0) and
		// rotations do not.
		if (oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// Positive when the layout got shorter; going from 1920 to 1200 gives 720.
		int diff = oldh - h;
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(diff);
		}
		// Changes smaller than a sixth of the height (status or navigation bars) are not the
		// keyboard.
		if (mSoftInputMethodListener != null && Math.abs(diff) > Math.max(h, oldh) / 6) {
			// With heights 1920 and 1200 the threshold is 1920/6 = 320, and 720 is above it, so
			// true is reported; a 100px change goes to onSizeChanged only.
			mSoftInputMethodListener.onSoftChange(diff > 0);
		}
	}
}
