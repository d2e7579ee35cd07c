/*
 * Measures and places its children with one walk, layoutChildren, which onMeasure runs with place
 * false and onLayout runs with place true. The walk advances x by each child's full width and
 * starts a new line when the next child would cross the right padding edge, tracking each line's
 * tallest child. Children on lines beyond mMaxLines get an empty frame, and mViewCount records how
 * many children were placed. Children must carry MarginLayoutParams, which the overrides at the
 * end supply.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a line is full. With a line
 * limit, children that would start a line past it are not shown.
 */
public class FlowLayout extends ViewGroup {
	/**
	 * Integer.MAX_VALUE means there is no line limit.
	 */
	private int mMaxLines = Integer.MAX_VALUE;
	private int mViewCount;
	// extra gap around each child, besides its margins
	protected int mSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		requestLayout();
	}

	/**
	 * Number of children shown after the last layout pass.
	 */
	public int getViewCount() {
		return mViewCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = layoutChildren(width, false);
		// The width is whatever the parent offers, in any spec mode; only the height is resolved
		// from the content.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren(r - l, true);
	}

	/**
	 * Measures (or places) the children in lines within width; returns the height used.
	 */
	private int layoutChildren(int width, boolean place) {
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int lines = 1;
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (!place) {
				// Only the measure pass measures; the layout pass reuses those sizes. Each child
				// may take up to the full width and any height.
				measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + mSpacing;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + mSpacing;
			if (x + w > maxRight && x > getPaddingLeft()) {
				lines++;
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// Once past the limit, x stays at the left padding, so every later child is hidden
			// too, and the returned height stops at the last shown line.
			if (lines > mMaxLines) {
				if (place) {
					// A zero frame keeps a hidden child from drawing at its old place.
					child.layout(0, 0, 0, 0);
				}
				continue;
			}
			if (place) {
				// Half the spacing goes before the child, so each child sits centred in a slot of
				// its width plus the spacing.
				int left = x + lp.leftMargin + mSpacing / 2;
				int top = y + lp.topMargin + mSpacing / 2;
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			count++;
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
		mViewCount = count;
		return y + lineHeight + getPaddingBottom();
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
