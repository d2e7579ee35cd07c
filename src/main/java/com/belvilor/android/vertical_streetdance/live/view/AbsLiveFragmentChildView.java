/*
 * Same show-for-a-while cycle as the big-gift base, but the view goes into the activity's fragment
 * child view layer. showGift adds the view and schedules mStopRunnable after lastDuration
 * milliseconds, and stop cancels that call and removes the view.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbstractGiftView;

public abstract class AbsLiveFragmentChildView extends AbstractGiftView{

	protected AvLiveActivity mAvLiveActivity;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AbsLiveFragmentChildView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Requires the context to be an AvLiveActivity, or this cast throws.
		mAvLiveActivity = (AvLiveActivity) getContext();
	}
	
	public AbsLiveFragmentChildView(Context context) {
		super(context);
		mAvLiveActivity = (AvLiveActivity) getContext();
	}
	
	public AbsLiveFragmentChildView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAvLiveActivity = (AvLiveActivity) getContext();
	}
	
	@Override
	public void showGift(ImExtUserInfo userInfo) {
		if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
			isShowing = true;
			mAvLiveActivity.addFragmentChildView(AbsLiveFragmentChildView.this);
			// A stop called earlier removes this pending call.
			postDelayed(mStopRunnable, userInfo.lastDuration);
		}
	}
	
	@Override
	public boolean isShowing() {
		return isShowing;
	}
	
	@Override
	public void stop() {
		if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
			isShowing = false;
			removeCallbacks(mStopRunnable);
			mAvLiveActivity.removeFragmentChildView(AbsLiveFragmentChildView.this);
		}
	}
	
	/**
	 * Field initializers run before constructor bodies, so this is set before showGift can post
	 * it.
	 */
	private Runnable mStopRunnable = () -> {
        stop();
    };
}
