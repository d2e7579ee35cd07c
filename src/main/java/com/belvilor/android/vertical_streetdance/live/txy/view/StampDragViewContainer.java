/*
 * Hosts one StampDragView inflated from a layout and controls when it shows: start loads the gift
 * and makes the stamp visible, while the back handler and hideStampView hide it again.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;

public class StampDragViewContainer extends AbsBaseLiveView {
    private StampDragView stampDragView;

    public StampDragViewContainer(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_stamp_container, this);
        stampDragView = (StampDragView) findViewById(R.id.stamp_view);
    }

    public StampDragViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_stamp_container, this);
        stampDragView = (StampDragView) findViewById(R.id.stamp_view);
    }

    public StampDragViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_stamp_container, this);
        stampDragView = (StampDragView) findViewById(R.id.stamp_view);
    }

    /**
     * setLiveGift runs before the stamp is made visible, so it first appears at its reset position
     * with the new image; showView then shows this container.
     */
    public void start(LiveGift liveGift, boolean isBackpackGift) {
        stampDragView.setLiveGift(liveGift, isBackpackGift);
        stampDragView.setVisibility(VISIBLE);
        showView();
    }

    @Override
    public boolean canBack() {
        // The stamp is hidden on every back press before the base class decides whether the press
        // is used.
        hideStampView();
        return super.canBack();
    }

    public boolean isDragedStampVisible() {
        return stampDragView.getVisibility() == VISIBLE;
    }

    public void hideStampView() {
        stampDragView.setVisibility(GONE);
    }
}
