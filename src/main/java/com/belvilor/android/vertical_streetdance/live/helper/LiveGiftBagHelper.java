/*
 * Shows the red packet gift views for the live activity, sharing one LiveGiftBagView, created on
 * first use, between both entry points. Each show method checks the current session user first.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.vertical_streetdance.live.content.GrabRedPackContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveGiftBagView;

/**
 * 直播抢红包礼物帮助类
 */
public class LiveGiftBagHelper {
    private LiveGiftBagView mLiveGiftBagView;
    private AvLiveActivity mAvLiveActivity;

    public LiveGiftBagHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    private void initLiveRedPackGiftView() {
        if (mLiveGiftBagView == null) {
            mLiveGiftBagView = new LiveGiftBagView(mAvLiveActivity);
        }
    }

    public void showLiveRedPackView() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Shown when there is no user info or the level is below 2: level 1 sees the view, level 2
        // or above gets nothing.
        if (userInfo == null || userInfo.level < 2) {
            initLiveRedPackGiftView();
            mLiveGiftBagView.showView();
        }
    }

    public void showGrabRedPackView(GrabRedPackContent response) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // Same gate as showLiveRedPackView; the grab response is shown in the shared view.
        if (userInfo == null || userInfo.level < 2) {
            initLiveRedPackGiftView();
            mLiveGiftBagView.showGrabGiftView(response);
        }
    }

}
