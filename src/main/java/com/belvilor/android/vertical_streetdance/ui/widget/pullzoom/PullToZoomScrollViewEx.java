/*
 * Builds a fixed hierarchy inside the scroll view: one vertical LinearLayout holding a header
 * frame and a content frame, with the zoom view layered under the optional header view.
 * onTouchEvent turns a downward drag at scroll position zero into a taller header frame, and
 * springBack animates it back to the stored base height. setHeaderLayoutParams must be called with
 * a positive height before zooming works.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.pullzoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Scroll view with a header area over a zoom view, followed by the content. Pulled down at the
 * top, the header area grows with the pull, enlarging the zoom view, and springs back on release.
 */
public class PullToZoomScrollViewEx extends ScrollView {
	private final FrameLayout mHeaderContainer;
	private final FrameLayout mContentContainer;
	private View mZoomView;
	private View mHeaderView;
	/**
	 * Base header height taken from setHeaderLayoutParams. Zero, or a negative constant such as
	 * MATCH_PARENT, disables zooming, and springBack always returns to this value.
	 */
	private int mHeaderHeight;
	/**
	 * Y of the gesture start, or -1 when no gesture is active. The first MOVE sets it if no DOWN
	 * was seen.
	 */
	private float mDownY = -1;
	/**
	 * Set once a pull starts at the top. It keeps later MOVE events in zoom mode even if the
	 * finger moves back up, and tells UP or CANCEL to spring back.
	 */
	private boolean mZooming;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mContentContainer = new FrameLayout(context);
		root.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(mContentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setZoomView(View zoomView) {
		if (mZoomView != null) {
			mHeaderContainer.removeView(mZoomView);
		}
		mZoomView = zoomView;
		// Index 0 puts the zoom view first in the frame, so a header view added later draws on top
		// of it.
		mHeaderContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setHeaderView(View headerView) {
		if (mHeaderView != null) {
			mHeaderContainer.removeView(mHeaderView);
		}
		mHeaderView = headerView;
		mHeaderContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setScrollContentView(View contentView) {
		mContentContainer.removeAllViews();
		mContentContainer.addView(contentView);
	}

	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderHeight = layoutParams.height;
		mHeaderContainer.setLayoutParams(layoutParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY < 0) {
					mDownY = ev.getY();
				}
				float pull = ev.getY() - mDownY;
				if (mHeaderHeight > 0 && getScrollY() == 0 && (pull > 0 || mZooming)) {
					// Example: with a base of 300 and the finger 200 px below the start, the
					// header becomes 300 + 100 = 400. A finger back above the start clamps at the
					// base height.
					mZooming = true;
					// The header grows by half the pull.
					setHeaderHeight(mHeaderHeight + (int) Math.max(0, pull / 2));
					// Returning true keeps ScrollView from scrolling the content while the header
					// is being pulled.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Resetting to -1 marks the next gesture as new.
				mDownY = -1;
				if (mZooming) {
					mZooming = false;
					springBack();
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void springBack() {
		// Starts from the frame's current laid-out height and steps the layout height back to the
		// base over 200 ms.
		ValueAnimator animator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
