/*
 * Base for large gift effects shown on the live activity's top gift layer for a set time. showGift
 * adds the view there and schedules stop after the user info's lastDuration in milliseconds. stop
 * cancels that schedule and removes the view, and recycle stops it only while it is showing.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbstractGiftView;

public abstract class AbsBigGiftView extends AbstractGiftView {
    protected AvLiveActivity mAvLiveActivity;

    //是否可以显示挖趣秀icon
    protected boolean mCanShowWaquXiu = true;

    private Runnable removeGiftViewRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public AbsBigGiftView(Context context) {
        super(context);
        // The hosting context must be an AvLiveActivity, or this cast throws.
        this.mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public AbsBigGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mAvLiveActivity = (AvLiveActivity) getContext();
    }

    public AbsBigGiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mAvLiveActivity = (AvLiveActivity) getContext();
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        // While the activity is finishing, nothing is added and isShowing keeps its value.
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            isShowing = true;
            mAvLiveActivity.addGiftTopView(this);
            postDelayed(removeGiftViewRunnable, userInfo.lastDuration);
        }
    }

    public boolean canShowWaquXiu() {
        return mCanShowWaquXiu;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void stop() {
        // While the activity is finishing, stop changes nothing, so isShowing stays true.
        if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
            // Removing the pending runnable keeps an early stop from running stop a second time
            // later.
            removeCallbacks(removeGiftViewRunnable);
            mAvLiveActivity.removeGiftTopView(this);
            isShowing = false;
        }
    }

    @Override
    public void recycle() {
        if (isShowing) {
            stop();
        }
    }
}
