/*
 * Activity that feeds every touch event to a gesture detector before normal dispatch and finishes
 * itself on a rightward fling. The detector sees events even when a child view consumes them,
 * because dispatchTouchEvent calls it first and always passes the event on.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Screen that closes when swiped to the right.
 */
public class SwipeBackActivity extends BaseActivity {
    private GestureDetector mGestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling with no start event is never treated as a swipe.
                if (e1 == null || e2 == null) {
                    return false;
                }
                // On a screen 1080 pixels wide, dx must exceed 270; dx 400 then allows a vertical
                // drift of less than 200.
                float dx = e2.getX() - e1.getX();
                // A mostly horizontal swipe to the right over a quarter of the screen closes it.
                if (dx > getResources().getDisplayMetrics().widthPixels / 4
                        && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
