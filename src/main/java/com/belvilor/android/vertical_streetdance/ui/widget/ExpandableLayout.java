/*
 * Turns a vertical LinearLayout into a collapsible section: after inflation the first child
 * becomes a toggle, and all the other children are shown or hidden together.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child is the handle: a tap on it shows or hides the other children.
 * It starts closed.
 */
public class ExpandableLayout extends LinearLayout {
	private boolean mOpened;

	public ExpandableLayout(Context context) {
		this(context, null);
	}

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With no children there is no handle, and the layout stays closed.
		if (getChildCount() > 0) {
			getChildAt(0).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpened(!mOpened);
				}
			});
		}
		// This runs after the listener is set, so the layout always starts closed. Children added
		// later in code keep their own visibility until the next toggle.
		setOpened(false);
	}

	private void setOpened(boolean opened) {
		mOpened = opened;
		// The loop starts at 1 so the handle itself stays visible.
		for (int i = 1; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(opened ? VISIBLE : GONE);
		}
	}

	public boolean isOpened() {
		return mOpened;
	}
}
