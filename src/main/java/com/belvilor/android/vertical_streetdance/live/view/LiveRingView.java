/*
 * Plays the diamond-box gift in stages: the box scales in, its frame animation then plays once to
 * open it, and a looping shine appears two seconds after the start. showGift registers this view
 * as the scale set's listener, so onAnimationEnd posts the box runnable, while the shine runnable
 * runs on its own timer. stop resets the box while a gift is showing, and recycle clears the views
 * that the runnables null-check.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveRingView extends AbsBigGiftView implements Animator.AnimatorListener {

    private ImageView mDiamondBox;//钻石盒子
    private ImageView mDiamondShinning;//闪闪发亮

    private AnimatorSet mDiamondBoxScaleAnim;//方块放大缩小的动画
    private TextView mDiamondSendPerson;//赠送者

    /**
     * Both runnables reach the views through fields that recycle sets to null. Their null checks
     * make a run that lands after recycle do nothing.
     */
    private Runnable shinningRunnable;//闪光
    private Runnable diamondBoxRunnable;//盒子打开动画

    public LiveRingView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_ring_view, this);
        mDiamondBox = (ImageView) findViewById(R.id.diamond_box_body);
        mDiamondShinning = (ImageView) findViewById(R.id.diamond_shinning);
        mDiamondSendPerson = (TextView) findViewById(R.id.diamond_send_person);

        // Each of the three constructors inflates the same layout and builds identical runnables,
        // so any change to a runnable must be repeated in all three.
        shinningRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDiamondShinning != null) {
                    mDiamondShinning.setVisibility(View.VISIBLE);
                    // A drawable is fetched from resources on each run. Calling stop, then
                    // selectDrawable(0), then start makes it play from the first frame, and with
                    // one-shot off it loops.
                    AnimationDrawable shinningAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.shinning_anim);
                    if (shinningAnim != null && mDiamondShinning != null) {
                        mDiamondShinning.setBackgroundDrawable(shinningAnim);
                        shinningAnim.stop();
                        shinningAnim.selectDrawable(0);
                        shinningAnim.setOneShot(false);
                        shinningAnim.start();

                    }
                }
            }
        };

        diamondBoxRunnable = new Runnable() {
            @Override
            public void run() {
                // With one-shot on, the box animation plays once and stays on its last frame. The
                // box stays open until stop restores the still image.
                AnimationDrawable diamondAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.gift_diamond_anim);
                if (diamondAnim != null && mDiamondBox != null) {
                    mDiamondBox.setBackgroundDrawable(diamondAnim);
                    diamondAnim.stop();
                    diamondAnim.selectDrawable(0);
                    diamondAnim.setOneShot(true);
                    diamondAnim.start();

                }
            }
        };
    }

    public LiveRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_ring_view, this);
        mDiamondBox = (ImageView) findViewById(R.id.diamond_box_body);
        mDiamondShinning = (ImageView) findViewById(R.id.diamond_shinning);
        mDiamondSendPerson = (TextView) findViewById(R.id.diamond_send_person);
        shinningRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDiamondShinning != null) {
                    mDiamondShinning.setVisibility(View.VISIBLE);
                    AnimationDrawable shinningAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.shinning_anim);
                    if (shinningAnim != null && mDiamondShinning != null) {
                        mDiamondShinning.setBackgroundDrawable(shinningAnim);
                        shinningAnim.stop();
                        shinningAnim.selectDrawable(0);
                        shinningAnim.setOneShot(false);
                        shinningAnim.start();

                    }
                }
            }
        };

        diamondBoxRunnable = new Runnable() {
            @Override
            public void run() {
                AnimationDrawable diamondAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.gift_diamond_anim);
                if (diamondAnim != null && mDiamondBox != null) {
                    mDiamondBox.setBackgroundDrawable(diamondAnim);
                    diamondAnim.stop();
                    diamondAnim.selectDrawable(0);
                    diamondAnim.setOneShot(true);
                    diamondAnim.start();

                }
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_live_ring_view, this);
        mDiamondBox = (ImageView) findViewById(R.id.diamond_box_body);
        mDiamondShinning = (ImageView) findViewById(R.id.diamond_shinning);
        mDiamondSendPerson = (TextView) findViewById(R.id.diamond_send_person);

        shinningRunnable = new Runnable() {
            @Override
            public void run() {
                if (mDiamondShinning != null) {
                    mDiamondShinning.setVisibility(View.VISIBLE);
                    AnimationDrawable shinningAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.shinning_anim);
                    if (shinningAnim != null && mDiamondShinning != null) {
                        mDiamondShinning.setBackgroundDrawable(shinningAnim);
                        shinningAnim.stop();
                        shinningAnim.selectDrawable(0);
                        shinningAnim.setOneShot(false);
                        shinningAnim.start();

                    }
                }
            }
        };

        diamondBoxRunnable = new Runnable() {
            @Override
            public void run() {
                AnimationDrawable diamondAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.gift_diamond_anim);
                if (diamondAnim != null && mDiamondBox != null) {
                    mDiamondBox.setBackgroundDrawable(diamondAnim);
                    diamondAnim.stop();
                    diamondAnim.selectDrawable(0);
                    diamondAnim.setOneShot(true);
                    diamondAnim.start();

                }
            }
        };
    }

    @Override
    public void showGift(ImExtUserInfo userInfo) {
        super.showGift(userInfo);
        // Both axes run 0 → 1 → 0.8 over 1000 ms with evenly spaced keyframes. The box grows to
        // full size in about 500 ms, then settles at 80% over the next 500 ms.
        ObjectAnimator boxScaleX = ObjectAnimator.ofFloat(mDiamondBox, "scaleX", 0, 1, 0.8f).setDuration(1000);
        ObjectAnimator boxScaleY = ObjectAnimator.ofFloat(mDiamondBox, "scaleY", 0, 1, 0.8f).setDuration(1000);
        mDiamondBoxScaleAnim = new AnimatorSet();
        mDiamondBoxScaleAnim.play(boxScaleX).with(boxScaleY);
        // This listener is what starts the box opening, through onAnimationEnd.
        mDiamondBoxScaleAnim.addListener(this);

        mDiamondSendPerson.setText(userInfo.data);
        // The shine is timed from this call, not from the end of the scaling. At 2000 ms it starts
        // about 1000 ms after the 1000 ms scale set has finished.
        postDelayed(shinningRunnable, 2000);
        mDiamondBoxScaleAnim.start();
    }

    @Override
    public void stop() {
        // These steps run only while a gift is showing, because the scale set is built in
        // showGift. Restoring the first still image makes the next showGift start with a closed
        // box.
        if (isShowing) {
            mDiamondBoxScaleAnim.cancel();
            mDiamondBox.setBackgroundResource(R.drawable.diamond_1);
            mDiamondShinning.clearAnimation();
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    @Override
    public void recycle() {
        super.recycle();
        // Nulling these views turns any runnable still pending into a no-op through its null
        // checks.
        mDiamondBox = null;
        mDiamondShinning = null;
        mDiamondBoxScaleAnim = null;
        mDiamondSendPerson = null;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        //没做处理
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        //缩放动画结束后，钻石盒子打开
        post(diamondBoxRunnable);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        //没做处理
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        //没做处理
    }
}
