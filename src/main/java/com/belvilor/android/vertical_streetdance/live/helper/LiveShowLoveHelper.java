/*
 * Drives one LiveShowLoveView for a live activity; the view is created on the first show, hide or
 * update and then reused. Each public method calls checkLoveView before touching the view, so the
 * order of calls does not matter. Updates pass a TopComment straight to the view.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveShowLoveView;

/**
 * @desc 顶部加赞页面-右侧
 */
public class LiveShowLoveHelper {

    private AvLiveActivity mAvLiveActivity;

    /**
     * 置顶弹幕（舔屏操作）
     */
    private LiveShowLoveView mLiveShowLoveView;


    public LiveShowLoveHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    /**
     * 检查弹窗
     */
    private void checkLoveView(){
        // Built once with the activity from the constructor; later calls find it set and do
        // nothing.
        if(mLiveShowLoveView == null){
            mLiveShowLoveView = new LiveShowLoveView(mAvLiveActivity);
        }
    }
    /**
     * 显示弹框
     */
    public void showLove(){
        checkLoveView();
        mLiveShowLoveView.showView();
    }
    /**
     * 隐藏弹框
     */
    public void hideLove(){
        checkLoveView();
        mLiveShowLoveView.hideView();
    }

    /**
     * 更新置顶弹幕
     */
    public void updateLoveView(TopComment topComment){
        checkLoveView();
        // Safe to call before any show, since the view has just been built if it was missing.
        mLiveShowLoveView.updateTopComment(topComment);
    }
}
