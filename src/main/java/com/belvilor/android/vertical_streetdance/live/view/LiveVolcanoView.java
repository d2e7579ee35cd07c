/*
 * Plays the full-screen volcano big-gift animation over the live room. showGift adds the view to
 * the activity's top layer, shows the sender text and starts the fire-sea effect. It slides the
 * hill up, and when the slide ends it squashes the hill. When the squash ends, a flame rises, the
 * heart view starts and, after a delay, a "yan" effect is shown through the activity's
 * WaquShowHelper. LiveLoveAndWordView calls back through HeartAniAgainListener: a repeat request
 * squashes the hill again while isShowing holds, and a finish calls stop. stop ends the child
 * effects, while recycle releases the animator and children and nulls the fields.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.liveinterface.SimpleAnimationListener;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveVolcanoView extends AbsBigGiftView implements LiveLoveAndWordView.HeartAniAgainListener {

    private ImageView mHillImgView;
    private LiveLoveAndWordView mLoveView;
    private ImageView mVolcanoFireImgView;

    /**
     * Built lazily on the first squash and reused for every repeat, so its end listener is
     * attached only once.
     */
    private ObjectAnimator mHillScaleAni;
    private TextView mSendGiftNickNameTv;    //赠送人的昵称

    private LiveFireSeaView mLiveFireView;    //点燃的岩浆
    /**
     * 200dp in pixels. It is the hill's starting offset, its scale pivot and the flame's rise
     * distance.
     */
    private int mHillHeight;    //直播间岩浆图的高度

    public LiveVolcanoView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_volcano_view, this);
        this.mHillImgView = (ImageView) findViewById(R.id.img_hill);
        this.mLoveView = (LiveLoveAndWordView) findViewById(R.id.v_love_view);
        this.mVolcanoFireImgView = (ImageView) findViewById(R.id.img_volcano_fire);
        this.mLiveFireView = (LiveFireSeaView) findViewById(R.id.v_live_fire_sea);
        this.mSendGiftNickNameTv = (TextView) findViewById(R.id.tv_send_gift_nick_name);

        // The background is sized to the screen width at a 720:783 ratio; e.g. a 1080 px width
        // gives a height of 1080*783/720 = 1174 px after integer division.
        findViewById(R.id.img_volcano_bg).getLayoutParams().width = ScreenUtil.getScreenWidth(getContext());
        findViewById(R.id.img_volcano_bg).getLayoutParams().height = ScreenUtil.getScreenWidth(getContext()) * 783 / 720;

        mLoveView.setHeartAniAgainListener(this);

        mHillHeight = ScreenUtil.dip2px(getContext(), 200);

        mCanShowWaquXiu = false;
        // The empty listener makes the overlay clickable, so taps are consumed instead of reaching
        // views beneath it.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Same setup as the single-argument constructor, for inflation from XML.
     */
    public LiveVolcanoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_volcano_view, this);

        this.mHillImgView = (ImageView) findViewById(R.id.img_hill);
        this.mLoveView = (LiveLoveAndWordView) findViewById(R.id.v_love_view);
        this.mVolcanoFireImgView = (ImageView) findViewById(R.id.img_volcano_fire);
        this.mLiveFireView = (LiveFireSeaView) findViewById(R.id.v_live_fire_sea);
        this.mSendGiftNickNameTv = (TextView) findViewById(R.id.tv_send_gift_nick_name);

        findViewById(R.id.img_volcano_bg).getLayoutParams().width = ScreenUtil.getScreenWidth(getContext());
        findViewById(R.id.img_volcano_bg).getLayoutParams().height = ScreenUtil.getScreenWidth(getContext()) * 783 / 720;

        mLoveView.setHeartAniAgainListener(this);

        mHillHeight = ScreenUtil.dip2px(getContext(), 200);

        mCanShowWaquXiu = false;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @TargetApi(VERSION_CODES.HONEYCOMB)
    public LiveVolcanoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_volcano_view, this);

        this.mHillImgView = (ImageView) findViewById(R.id.img_hill);
        this.mLoveView = (LiveLoveAndWordView) findViewById(R.id.v_love_view);
        this.mVolcanoFireImgView = (ImageView) findViewById(R.id.img_volcano_fire);
        this.mLiveFireView = (LiveFireSeaView) findViewById(R.id.v_live_fire_sea);
        this.mSendGiftNickNameTv = (TextView) findViewById(R.id.tv_send_gift_nick_name);

        findViewById(R.id.img_volcano_bg).getLayoutParams().width = ScreenUtil.getScreenWidth(getContext());
        findViewById(R.id.img_volcano_bg).getLayoutParams().height = ScreenUtil.getScreenWidth(getContext()) * 783 / 720;

        mLoveView.setHeartAniAgainListener(this);

        mHillHeight = ScreenUtil.dip2px(getContext(), 200);

        mCanShowWaquXiu = false;
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void showGift(ImExtUserInfo imExtUserInfo) {
        // Without a live activity, or while it is finishing, nothing is shown and isShowing stays
        // unchanged.
        if(mAvLiveActivity == null || mAvLiveActivity.isFinishing()){
            return;
        }

        // A positive keyboard height means the soft input is open, so it is hidden before the
        // overlay appears.
        if(mAvLiveActivity.mKeyboardHeight > 0){
            mAvLiveActivity.hideLiveSoftInput();
        }

        // Set before the animations run, so repeat requests and stop see the gift as showing.
        isShowing = true;
        mAvLiveActivity.addGiftTopView(this);
        mSendGiftNickNameTv.setVisibility(View.VISIBLE);
        mSendGiftNickNameTv.setText(imExtUserInfo.data);
        // The hill starts mHillHeight px below its resting place and rises to 0 over 500 ms.
        ObjectAnimator aniHill = ObjectAnimator.ofFloat(mHillImgView, "translationY", mHillHeight, 0);
        aniHill.setInterpolator(new AccelerateDecelerateInterpolator());
        aniHill.setDuration(500);
        aniHill.addListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                scaleVolcano();
            }
        });
        aniHill.start();

        // The fire sea starts at once, alongside the hill slide rather than after it.
        mLiveFireView.createFireAnim();
    }

    private void scaleVolcano() {
        // The pivot sits mHillHeight px from the hill's top, so the squash compresses toward that
        // line.
        ViewHelper.setPivotY(mHillImgView, mHillHeight);
        if(mHillScaleAni == null) {
            // Squashes to 80% height and back over 500 ms with linear timing.
            mHillScaleAni = ObjectAnimator.ofFloat(mHillImgView, "scaleY", 1, 0.8f, 1);
            mHillScaleAni.setInterpolator(new LinearInterpolator());
            mHillScaleAni.setDuration(500);
            mHillScaleAni.addListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Because this listener stays on the cached animator, every repeat squash also
                    // replays the flame and the heart view.
                    showSmokeAnim();
                    if (mLoveView != null) {
                        mLoveView.showLoveHillView();
                    }
                }
            });
        }
        mHillScaleAni.start();
    }

    private void showSmokeAnim() {
        // Example: a 1920 px screen at density 3 gives startY = 1920 - 480 = 1440, and the flame
        // rises to 1440 - 600 = 840.
        int startY = ScreenUtil.getScreenHeight(getContext()) - ScreenUtil.dip2px(getContext(), 160);
        ObjectAnimator aniVolcanoFile = ObjectAnimator.ofFloat(mVolcanoFireImgView, "translationY", startY, startY - mHillHeight);
        aniVolcanoFile.setDuration(500);
        aniVolcanoFile.addListener(new SimpleAnimationListener(){
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The flame becomes visible when its rise starts and is not hidden again here.
                mVolcanoFireImgView.setVisibility(View.VISIBLE);
            }
        });
        aniVolcanoFile.start();

        ObjectAnimator volcanoScaleX = ObjectAnimator.ofFloat(mVolcanoFireImgView, "scaleX", 1, 0);
        volcanoScaleX.setDuration(500);
        // The 500 ms delay matches the rise duration, so the horizontal collapse to 0 begins as
        // the rise ends.
        volcanoScaleX.setStartDelay(500);
        volcanoScaleX.start();

        // The effect fires 500 ms after the flame starts, at the screen's horizontal center and
        // 330dp down, scaled by 1.2 times the density.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The width is halved with integer division before conversion, so odd widths lose
                // half a pixel.
                float xPox = ScreenUtil.getScreenWidth(mAvLiveActivity) / 2;
                float yPos = (float) ScreenUtil.dip2px(mAvLiveActivity, 330);
                mAvLiveActivity.getWaquShowHelper().showGiftXiu(1.2f * ScreenUtil.DENSITY, 1.8f, xPox, yPos, "yan");
            }
        }, 500);
    }

    @Override
    public void onShowLoveAnimAgain() {
        // Requests that arrive after stop are ignored, so a finished gift does not squash again.
        if(isShowing){
            scaleVolcano();
        }
    }

    @Override
    public void onLoveAnimFinish() {
        stop();
    }

    @Override
    public void stop() {
        // Child cleanup runs only while showing, but super.stop is called in every case.
        if(isShowing){
            mSendGiftNickNameTv.setVisibility(View.GONE);

            if(mLoveView != null){
                mLoveView.stop();
            }

            if(mLiveFireView != null){
                mLiveFireView.stop();
            }

            // Clears the skeleton effect started in showSmokeAnim and stops GiftAnimationFactory.
            mAvLiveActivity.getWaquShowHelper().clearGiftSkeleton();
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void recycle() {
        super.recycle();
        // Dropping the listeners keeps the cached animator from calling back into a released view.
        if(mHillScaleAni != null){
            mHillScaleAni.removeAllListeners();
            mHillScaleAni.removeAllUpdateListeners();
            mHillScaleAni = null;
        }

        if(mLoveView != null){
            mLoveView.recycle();
            mLoveView = null;
        }

        if(mLiveFireView != null){
            mLiveFireView.recycle();
            mLiveFireView = null;
        }
        // After recycle these views are null, so showGift or scaleVolcano would dereference them.
        mHillImgView = null;
        mSendGiftNickNameTv = null;
    }
}
