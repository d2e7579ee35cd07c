/*
 * Base for overlay views in the live screen. Each constructor casts its context to AvLiveActivity,
 * and showView and hideView toggle visibility while adding or removing the view through that
 * activity. Both are skipped once the activity is finishing. Subclasses may override canBack and
 * canRemoved, and they get helpers for animations, a reusable diamond-recharge dialog and delayed
 * soft-keyboard calls.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

public abstract class AbsBaseLiveView extends RelativeLayout {

    protected AvLiveActivity mAvLiveActivity;
    protected String mRefer = "";

    /** 是否需要在waquShow中隐藏 */
    private boolean hideWaquShow;

    private LiveExistDialog mPayDialog;

    public AbsBaseLiveView(Context context) {
        super(context);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // The cast throws ClassCastException unless the context is itself an AvLiveActivity, so
        // the view must be created with that activity as its context.
        mAvLiveActivity = (AvLiveActivity) getContext();
    }

    /**
     * 显示 view
     */
    public void showView() {
        // Nothing is added to a finishing activity, and the visibility stays unchanged in that
        // case too.
        if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
            this.setVisibility(VISIBLE);
            mAvLiveActivity.addView(AbsBaseLiveView.this);
        }
    }

    /**
     * 隐藏 view
     */
    public void hideView() {
        if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
            this.setVisibility(GONE);
            mAvLiveActivity.removeView(AbsBaseLiveView.this);
        }
    }

    /** 设置是否需要在waqushow中隐藏 */
    public void hideWaquShow(boolean hideWaquShow) {
        this.hideWaquShow = hideWaquShow;
    }

    /** 获取是否需要在waqushow中隐藏 */
    public boolean needHideWaquShow() {
        return hideWaquShow;
    }

    /**
     * The base always allows going back and removal.
     */
    public boolean canBack() {
        return true;
    }

    public boolean canRemoved() {
        return true;
    }

    public void showViewAnim(View view, Animation animation) {
        if (view != null && animation != null) {
            // Clearing first makes the animation start over even if one is already running on the
            // view.
            view.clearAnimation();
            view.startAnimation(animation);
        }
    }

    /**
     * 按资源id加载动画
     */
    public Animation getAnimation(int rec) {
        // The animation is loaded with the activity as context.
        return AnimationUtils.loadAnimation(mAvLiveActivity, rec);
    }


    //蛙钻不足申请上麦时的提示
    public void rechargeWaDiamond () {
        // The dialog is created once and reused. If it is already showing, it is dismissed before
        // being shown again with the new text and listener.
        if (mPayDialog == null) {
            mPayDialog = new LiveExistDialog(mAvLiveActivity);
        } else if (mPayDialog.isShowing()) {
            mPayDialog.dismiss();
        }

        // An analytics event is logged each time the dialog is shown, tagged with the activity's
        // source refer.
        Analytics.getInstance().event("chipps", "refer:recharge_dia_mic", "source:" + mAvLiveActivity.getSourceRefer());
        mPayDialog.showDialog(-1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    // Dismissal is skipped when the activity is finishing, but PayActivity.invoke
                    // below still runs.
                    mPayDialog.dismiss();
                }

                // The activity's refer is passed with a "_top" suffix.
                PayActivity.invoke(mAvLiveActivity, "wadiamond", mAvLiveActivity.getRefer() + "_top", 138);
                Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge", "source:" + mAvLiveActivity.getSourceRefer());
            }

            @Override
            public void cancleListener() {
                if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    mPayDialog.dismiss();
                }
            }
        });
    }

    protected void showInputSoft(View view) {
        // Posted with a 100 ms delay on this view's handler instead of running at once.
        this.postDelayed(() -> ShortcutsUtil.showSoftInput(mAvLiveActivity, view), 100);
    }

    protected void hideInputSoft(boolean needHideView, View view) {
        this.postDelayed(() -> {
            ShortcutsUtil.hideSoftInput(mAvLiveActivity, view);
            // The view is hidden in the same delayed runnable, after the keyboard.
            if (needHideView) {
                hideView();
            }
        }, 100);
    }

}
