/*
 * A LinearLayout that holds a checked flag and exposes it as android's state_checked drawable
 * state. Background selectors and state-aware drawables inside it can then show the selection, for
 * example in a category list.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CategoryCheckableLayout extends LinearLayout implements Checkable {

    private boolean mChecked = false;

    private static final int[] mCheckedStateSet = {
       android.R.attr.state_checked
    };

    public CategoryCheckableLayout(Context context) {
        super(context);
    }

    public CategoryCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean isChecked() {
        return mChecked;
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        
        if (isChecked()) {
            mergeDrawableStates(drawableState, mCheckedStateSet);
        }
        return drawableState;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
        // Calls onCreateDrawableState again so drawables pick up the new checked state right away.
        refreshDrawableState();
	}

	@Override
	public void toggle() {
		if(mChecked) {
			setChecked(false);
		}else {
			setChecked(true);
		}
	}
}
