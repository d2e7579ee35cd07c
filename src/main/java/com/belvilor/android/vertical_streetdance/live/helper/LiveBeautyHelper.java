/*
 * Shows the anchor's beauty panel, building a single LiveSwitchBeautyView on first use and reusing
 * it afterwards.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveSwitchBeautyView;

/**
 * 主播美颜帮助类
 */
public class LiveBeautyHelper {

    private AvLiveActivity mAvLiveActivity;
    private LiveSwitchBeautyView mBeautyView;

    public LiveBeautyHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    /**
     * The view is built only when the panel is first requested.
     */
    private void checkBeautyView() {
        if (mBeautyView == null) {
            mBeautyView = new LiveSwitchBeautyView(mAvLiveActivity);
        }
    }

    public void showBeautyView() {
        checkBeautyView();
        mBeautyView.showView();
    }
}
