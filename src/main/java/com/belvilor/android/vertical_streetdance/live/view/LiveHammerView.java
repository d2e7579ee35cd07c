/*
 * Plays the single-hammer big-gift effect: a frame animation of a hammer over a container, with
 * the sender text alongside. showGift calls the base class first, then shows the container and
 * image, sets the text and posts mHammerGlassRunnable, which rewinds the shared AnimationDrawable
 * to frame 0 and plays it once. stop hides both views and swaps the image background to a separate
 * drawable only when isShowing is set, then always calls the base stop. recycle drops the view
 * references that showGift and stop use.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

/**
 * 转发的锤子锤玻璃(单人锤)
 */
public class LiveHammerView extends AbsBigGiftView {

    /**
     * Holds the hammer image and sender text; made visible by showGift and hidden by stop.
     */
    private RelativeLayout mHammerContainer;

    /**
     * 锤子锤
     */
    private AnimationDrawable mHammerAni;
    private ImageView mHammerImg;
    /**
     * 单人锤信息
     */
    private TextView mHammerSendPersonTv;
    /**
     * Built in each constructor and posted by showGift, so the animation starts from the view's
     * message queue rather than inside showGift.
     */
    private Runnable mHammerGlassRunnable;

    public LiveHammerView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_hammer_view, this);
        mHammerContainer = (RelativeLayout) findViewById(R.id.rlayout_gift_hammer);
        mHammerImg = (ImageView) findViewById(R.id.img_gift_hammer);
        mHammerSendPersonTv = (TextView) findViewById(R.id.hammer_send_person);

        // The frame animation is loaded once per view from the application resources and reused
        // for every gift.
        mHammerAni = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.live_gift_chuizi);
        mHammerGlassRunnable = new Runnable() {
            @Override
            public void run() {
                if (mHammerAni != null && mHammerImg != null) {
                    mHammerImg.setBackgroundDrawable(mHammerAni);
                    // Stopping and selecting frame 0 rewinds it, so a second gift replays from the
                    // first frame instead of being ignored by an animation that is still running.
                    mHammerAni.stop();
                    mHammerAni.selectDrawable(0);
                    // One-shot, so it stops on the last frame instead of looping.
                    mHammerAni.setOneShot(true);
                    mHammerAni.start();
                }
            }
        };
    }

    /**
     * Same setup as the single-argument constructor.
     */
    public LiveHammerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_hammer_view, this);
        mHammerContainer = (RelativeLayout) findViewById(R.id.rlayout_gift_hammer);
        mHammerImg = (ImageView) findViewById(R.id.img_gift_hammer);
        mHammerSendPersonTv = (TextView) findViewById(R.id.hammer_send_person);

        mHammerAni = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.live_gift_chuizi);
        mHammerGlassRunnable = new Runnable() {
            @Override
            public void run() {
                if (mHammerAni != null && mHammerImg != null) {
                    mHammerImg.setBackgroundDrawable(mHammerAni);
                    mHammerAni.stop();
                    mHammerAni.selectDrawable(0);
                    mHammerAni.setOneShot(true);
                    mHammerAni.start();
                }
            }
        };
    }

    public LiveHammerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_hammer_view, this);
        mHammerContainer = (RelativeLayout) findViewById(R.id.rlayout_gift_hammer);
        mHammerImg = (ImageView) findViewById(R.id.img_gift_hammer);
        mHammerSendPersonTv = (TextView) findViewById(R.id.hammer_send_person);

        mHammerAni = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.live_gift_chuizi);
        mHammerGlassRunnable = new Runnable() {
            @Override
            public void run() {
                if (mHammerAni != null && mHammerImg != null) {
                    mHammerImg.setBackgroundDrawable(mHammerAni);
                    mHammerAni.stop();
                    mHammerAni.selectDrawable(0);
                    mHammerAni.setOneShot(true);
                    mHammerAni.start();
                }
            }
        };
    }

    @Override
    public void recycle() {
        super.recycle();
        mHammerContainer = null;
        mHammerImg = null;
        mHammerSendPersonTv = null;
    }

    /**
     * 显示礼物
     */
    @Override
    public void showGift(ImExtUserInfo userInfo) {
        // The base class runs first; the local views are made visible afterwards.
        super.showGift(userInfo);
        mHammerContainer.setVisibility(VISIBLE);
        mHammerImg.setVisibility(VISIBLE);
        mHammerSendPersonTv.setText(userInfo.data);
        post(mHammerGlassRunnable);
    }

    @Override
    public void stop() {
        // The views are reset only while a gift is on screen; super.stop runs either way.
        if (isShowing) {
            mHammerContainer.setVisibility(GONE);
            mHammerImg.setVisibility(GONE);
            // Replaces the animation background with a separate drawable until the next posted
            // runnable sets the animation again.
            mHammerImg.setBackgroundResource(R.drawable.live_gift_chuizi1);
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }
}
