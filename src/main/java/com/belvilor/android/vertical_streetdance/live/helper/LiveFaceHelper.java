/*
 * Handles expressions in a live room. showFaceBoardView builds the picker board on first use, logs
 * a page start, sets the seat type and shows the board. showFaceEmojView plays a chosen animation
 * on the seat member view that setSeatMemberView supplied. A click whose source is the board
 * itself hides the board.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveFaceBoardView;
import com.belvilor.android.vertical_streetdance.live.txy.view.OnLineSeatMemberView;

/**
 * 直播表情帮助类(主播 or 观众)
 */
public class LiveFaceHelper {
    private AvLiveActivity mAvLiveActivity;
    private LiveFaceBoardView mFaceBoardView;
    private OnLineSeatMemberView mSeatMemberView;

    public LiveFaceHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    public void setSeatMemberView(OnLineSeatMemberView seatMemberView) {
        mSeatMemberView = seatMemberView;
    }

    public void showFaceBoardView(String sitType) {
        if (mFaceBoardView == null) {
            mFaceBoardView = new LiveFaceBoardView(mAvLiveActivity, mAvLiveActivity.getRefer());
            mFaceBoardView.setOnEmptyClick(new OnEmptyClickListener());
        }
        // rseq is the current time in milliseconds, so each opening logs a new sequence value.
        Analytics.getInstance().onPageStart(
                "refer:expre",
                "source:" + mAvLiveActivity.getRefer(),
                "rseq:" + System.currentTimeMillis());
        mFaceBoardView.setSitType(sitType);
        mFaceBoardView.showView();
    }

    /**
     * 在麦位上播放表情，下麦状态不显示
     */
    public void showFaceEmojView(String sitType, String gifUrl, int times) {
        // An empty sit type or "offmic" stops here, since a member who is off mic has no seat to
        // animate.
        if (StringUtil.isNull(sitType) || "offmic".equals(sitType)) return;
        // Nothing plays until setSeatMemberView has supplied a view.
        if (!StringUtil.isNull(gifUrl) && mSeatMemberView != null) {
            mSeatMemberView.showFaceEmojView(sitType, gifUrl, times);
        }
    }

    public void hideFaceBoardView() {
        if (mFaceBoardView != null) {
            mFaceBoardView.hideView();
        }
    }

    private class OnEmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only a click whose source is the board itself hides it; clicks on its child views do
            // not.
            if (view == mFaceBoardView) {
                hideFaceBoardView();
            }
        }
    }
}
