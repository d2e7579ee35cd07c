/*
 * Wraps the pay-type choice view for one live activity, building it on first use and reusing it.
 * Both show and hide go through checkPayView, so a hide before any show still creates the view and
 * then hides it.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LivePayWayView;

/**
 * @desc Live端显示支付类型选择
 */
public class LivePayWayHelper {

    private AvLiveActivity mAvLiveActivity;

    /**支付类型框*/
    private LivePayWayView mLivePayWayView;


    public LivePayWayHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    /**
     * 检查弹窗
     */
    private void checkPayView(){
        // One instance per helper, built with the activity passed to the constructor and kept for
        // later show and hide calls.
        if(mLivePayWayView == null){
            mLivePayWayView = new LivePayWayView(mAvLiveActivity);
        }
    }
    /**
     * 显示弹框
     */
    public void showLivePayView(){
        checkPayView();
        mLivePayWayView.showView();
    }

    /**
     * 隐藏弹框
     */
    public void hideLivePayView(){
        checkPayView();
        mLivePayWayView.hideView();
    }
}
