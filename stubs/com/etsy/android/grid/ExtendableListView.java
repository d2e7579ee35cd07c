// Stand-in for etsy's AndroidStaggeredGrid list base (the served 1.0.5 lacks OnMoveTouchListener, so both grid
// classes are replaced here): a ListView that also reports finger moves of 30 px up or down.
package com.etsy.android.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * Extends ListView in this stub; the real ExtendableListView is an abstract AbsListView subclass
 * that lays out and recycles its own children.
 */
public class ExtendableListView extends ListView {

    private static final int MOVE_DISTANCE = 30;

    private OnMoveTouchListener mMoveTouchListener;
    private float mLastMoveY;

    public interface OnMoveTouchListener {
        void onMoveUp();

        void onMoveDown();
    }

    public ExtendableListView(Context context) {
        super(context);
    }

    public ExtendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMoveTouchListener(OnMoveTouchListener listener) {
        mMoveTouchListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMoveTouchListener != null) {
            float y = ev.getRawY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                mLastMoveY = y;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (y - mLastMoveY >= MOVE_DISTANCE) {
                    mMoveTouchListener.onMoveDown();
                    mLastMoveY = y;
                } else if (mLastMoveY - y >= MOVE_DISTANCE) {
                    mMoveTouchListener.onMoveUp();
                    mLastMoveY = y;
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
