/*
 * Wraps the view for setting the pinned top comment in a live activity; it is created on the first
 * show, hide or update and reused afterwards. Every public method calls checkLoveView first, so
 * none of them reaches a null view. A hide or update before any show still builds the view.
 */
package com.belvilor.android.vertical_streetdance.live.helper;

import com.belvilor.android.vertical_streetdance.live.model.TopComment;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.view.LiveSetShowLoveView;

/**
 * @desc 主播设置弹幕
 */
public class LiveSetShowLoveHelper {

    private AvLiveActivity mAvLiveActivity;

    /**
     * 置顶弹幕（舔屏操作）
     */
    private LiveSetShowLoveView mLiveSetShowLoveView;


    public LiveSetShowLoveHelper(AvLiveActivity avLiveActivity) {
        this.mAvLiveActivity = avLiveActivity;
    }

    /**
     * 检查弹窗
     */
    private void checkLoveView(){
        // Built once with the activity from the constructor; later calls return at once.
        if(mLiveSetShowLoveView == null){
            mLiveSetShowLoveView = new LiveSetShowLoveView(mAvLiveActivity);
        }
    }
    /**
     * 显示弹框
     */
    public void showLove(){
        checkLoveView();
        mLiveSetShowLoveView.showView();
    }
    /**
     * 隐藏弹框
     */
    public void hideLove(){
        checkLoveView();
        mLiveSetShowLoveView.hideView();
    }

    /**
     * 更新置顶弹幕
     */
    public void updateLoveView(TopComment topComment){
        checkLoveView();
        // The comment reaches the view even if it was never shown, because checkLoveView has just
        // built it.
        mLiveSetShowLoveView.updateTopComment(topComment);
    }
}
