/*
 * Runs a coin-rain animation on a full-size Board child and ends itself when the rain finishes.
 * showGift registers this view with the activity and starts the rain for the gift's lastDuration.
 * Board then calls onRainStop, which goes to the parent's stop.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.widget.Board;
import com.belvilor.android.vertical_streetdance.live.view.AbsLiveFragmentChildView;

public class LiveRainView extends AbsLiveFragmentChildView implements Board.OnRainStopListener {

	private Board mBoardView;
	
	public LiveRainView(Context context) {
		super(context);
        // Each constructor builds its own Board and registers as its stop listener before adding
        // it to fill this view.
        mBoardView = new Board(getContext());
        mBoardView.setRainStopListener(this);
		addView(mBoardView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public LiveRainView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mBoardView = new Board(getContext());
        mBoardView.setRainStopListener(this);
		addView(mBoardView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public LiveRainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBoardView = new Board(getContext());
        mBoardView.setRainStopListener(this);
        addView(mBoardView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

    @Override
    public void showGift(ImExtUserInfo info) {
        // Nothing happens when the activity is missing or finishing; isShowing is left as it was.
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = true;
            mAvLiveActivity.addFragmentChildView(this);
            // info must be non-null; its lastDuration is passed to Board as the rain's length.
            mBoardView.startWaCoinRain(info, info.lastDuration);
        }
    }

    @Override
    public void recycle() {
        
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void onRainStop() {
        stop();
    }
}
