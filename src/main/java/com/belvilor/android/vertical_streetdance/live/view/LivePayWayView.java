/*
 * Shows a bottom sheet for buying currency during a live session, sliding it in and out with view
 * animations. init wires the empty area above the sheet to dismiss it and makes this view the
 * PayView's pay listener. showView reconfigures and reloads the PayView on every open, and PayView
 * calls back into startPay, which hands off to PayActivity.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.WaDeal;
import com.belvilor.android.vertical_streetdance.live.txy.view.AbsBaseLiveView;
import com.belvilor.android.vertical_streetdance.live.view.PayView.OnStartPayListener;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;

public class LivePayWayView extends AbsBaseLiveView implements OnClickListener, OnStartPayListener {

    private Animation mFromBottomAnimator;
    private Animation mOutBottomAnimator;
    private PayView mPayView;

    public LivePayWayView(Context context) {
        super(context);
        init();
    }

    public LivePayWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LivePayWayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.include_live_pay_view, this);
        View v_empty = findViewById(R.id.v_empty);
        mPayView = (PayView) findViewById(R.id.v_pay);
        mPayView.setOnStartPayListener(this);
        v_empty.setOnClickListener(this);
        // Both animations are loaded once here and reused on every show and hide.
        mFromBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_bottom);
        mOutBottomAnimator = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    }

    @Override
    public void showView() {
        // The base class runs first, so the view is visible before the slide-in animation starts
        // on it.
        super.showView();
        startAnimation(mFromBottomAnimator);
        // The refer is read from the host activity on each show, and products are reloaded every
        // time the sheet opens.
        mPayView.setRefer(mAvLiveActivity.getRefer(), "alipay", "wadiamond", true);
        mPayView.loadProductData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_empty) {
            hideView();
        }
    }

    @Override
    public void hideView() {
        super.hideView();
        startAnimation(mOutBottomAnimator);
    }

    /**
     * 开始支付
     */
    @Override
    public void startPay(String payType, String buyType, WaDeal wd) {
        // Opens the payment screen from the host activity, passing on the pay type, buy type and
        // deal that PayView chose, together with the activity's refer and a fixed code.
        PayActivity.invoke(mAvLiveActivity, payType, buyType, mAvLiveActivity.getRefer(), 138, wd);
    }

}
