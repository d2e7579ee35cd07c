/*
 * A header with nothing to handle: clicks, item taps and fillData are all ignored, so the list
 * stays empty as set up by the base class.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;

/**
 * All three constructors pass straight to the base class, which inflates and wires the layout.
 */
public class EmptyHeaderView extends AbstractPlayHeaderView {

    public EmptyHeaderView(Context context, String source) {
        super(context, source);
    }

    public EmptyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public EmptyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void fillData(AbstractPlayCardContent cardContent) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
