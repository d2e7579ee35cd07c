/*
 * Shows the kiss big gift: sender text plus a LiveKissEffectView that reports back to this view as
 * its listener. showGift only records lastDuration, sets the text and adds this view to the
 * activity's top gift layer. The effect starts when the effect view calls onAnimationReady, which
 * also schedules stop after the recorded duration. stop releases the effect and text views, but
 * only when isShowing is set.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

/**
 * 转发的mvp视图(全民亲一个)
 */
public class LiveKissView extends AbsBigGiftView implements SeeSeaView.HeavyAnimationViewListener {

    private TextView bigGiftSendPersonTV;
    /**
     * Copied from lastDuration in showGift and used as the delay before stop once the effect
     * starts.
     */
    private long animDuration;
    private LiveKissEffectView liveKissEffectView;

    public LiveKissView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_kiss_view, this);
        bigGiftSendPersonTV = (TextView) findViewById(R.id.big_gift_send_person);
        liveKissEffectView = (LiveKissEffectView) findViewById(R.id.v_kiss_effect);
        // Registers this view for the effect's ready and complete callbacks.
        liveKissEffectView.setListener(this);
    }

    public LiveKissView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_kiss_view, this);
        bigGiftSendPersonTV = (TextView) findViewById(R.id.big_gift_send_person);
        liveKissEffectView = (LiveKissEffectView) findViewById(R.id.v_kiss_effect);
        liveKissEffectView.setListener(this);
    }

    public LiveKissView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_kiss_view, this);
        bigGiftSendPersonTV = (TextView) findViewById(R.id.big_gift_send_person);
        liveKissEffectView = (LiveKissEffectView) findViewById(R.id.v_kiss_effect);
        liveKissEffectView.setListener(this);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void showGift(final ImExtUserInfo giftInfo) {
        // The gift is skipped when there is no live activity or it is finishing.
        if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
            return;
        }
        this.animDuration = giftInfo.lastDuration;
        isShowing = true;
        bigGiftSendPersonTV.setText(giftInfo.data);
        // The effect is not started here; it waits for onAnimationReady.
        mAvLiveActivity.addGiftTopView(this);
    }


    @Override
    public void stop() {
        if (isShowing) {//显示了才会酱紫哦
            if (liveKissEffectView != null) {
                liveKissEffectView.stop();
            }
            // References are nulled, so a later onAnimationReady finds no effect view and does
            // nothing.
            liveKissEffectView = null;
            bigGiftSendPersonTV = null;
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void onAnimationReady() {
        // The effect view is null after stop, so a late ready callback neither restarts the effect
        // nor schedules another stop.
        if (liveKissEffectView != null) {
            isShowing = true;
            liveKissEffectView.start();
            // Example: a lastDuration of 5000 ms ends the gift 5 s after the effect starts.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, animDuration);
        }

    }

    @Override
    public void onAnimationComplete() {
    }
}
