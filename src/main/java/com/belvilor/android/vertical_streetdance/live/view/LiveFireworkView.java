/*
 * Plays a timed firework gift animation over the include_live_firework_view layout. Each
 * constructor inflates that layout into this view, looks up its image views and builds seven
 * reusable AnimationSets. showGift then posts a chain of Runnables on this view, and each one
 * shows a view and starts its set at a fixed delay. A second wave replays the yellow and blue line
 * and burst sets on duplicate views, and a heart frame animation ends the show. stop resets
 * visibility, clears animations and removes every Runnable that showGift posts, and recycle drops
 * the references.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;

public class LiveFireworkView extends AbsBigGiftView {

    private RelativeLayout fireworkContainer; //烟花
    private ImageView yellowLine;
    private ImageView yellowFirework;
    private View fireworkLove;
    private ImageView blueLine;
    private ImageView blueFirework;
    private ImageView pinkLine;
    private ImageView pinkFirework;

    private ImageView yellowLine1;//二次烟花
    private ImageView blueLine1;
    private ImageView yellowFirework1;
    private ImageView blueFirework1;

    /**
     * Built once per instance in createFireWorkAnimation and reused on every showGift. The yellow
     * and blue line and burst sets are each started first on the main view and later on its
     * duplicate.
     */
    private AnimationSet yellowLineAnimSet;
    private AnimationSet blueLineAnimSet;
    private AnimationSet pinkLineAnimSet;
    private AnimationSet yellowFireworkAnimSet;
    private AnimationSet blueFireworkAnimSet;
    private AnimationSet pinkFireworkAnimSet;
    private AnimationSet fireworkHeartAnimSet;

    /**
     * Each constructor does the same three steps in the same order. Inflation must come first, or
     * the findViewById lookups in createFireWorkView would find nothing.
     */
    public LiveFireworkView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_firework_view, this);
        createFireWorkView();
        createFireWorkAnimation();
    }

    public LiveFireworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_firework_view, this);
        createFireWorkView();
        createFireWorkAnimation();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveFireworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_firework_view, this);
        createFireWorkView();
        createFireWorkAnimation();
    }

    /**
     * Every id must exist in the inflated layout, since later code calls methods on these fields.
     * fireworkLove is kept as a plain View because only its background and animations are used.
     */
    private void createFireWorkView() {
        fireworkContainer = (RelativeLayout) findViewById(R.id.firework_container);
        fireworkLove = findViewById(R.id.iv_firework_love);
        yellowLine = (ImageView) findViewById(R.id.iv_yellow_line);
        blueLine = (ImageView) findViewById(R.id.iv_blue_line);
        pinkLine = (ImageView) findViewById(R.id.iv_pink_line);
        yellowFirework = (ImageView) findViewById(R.id.iv_yellow_firework);
        blueFirework = (ImageView) findViewById(R.id.iv_blue_firework);
        pinkFirework = (ImageView) findViewById(R.id.iv_pink_firework);
        yellowLine1 = (ImageView) findViewById(R.id.iv_yellow_line1);
        blueLine1 = (ImageView) findViewById(R.id.iv_blue_line1);
        yellowFirework1 = (ImageView) findViewById(R.id.iv_yellow_firework1);
        blueFirework1 = (ImageView) findViewById(R.id.iv_blue_firework1);
    }

    /**
     * All sets are built with fillAfter, so each view keeps its last frame (usually alpha 0) until
     * resetAnimation clears it.
     */
    private void createFireWorkAnimation() {

        //放大
        ScaleAnimation fireworkScaleAnim = new ScaleAnimation(1f,1.35f,1f,1.35f,Animation.RELATIVE_TO_SELF,0.50f,Animation.RELATIVE_TO_SELF,0.50f);
        // The scale above grows from 1 to 1.35 around the view's centre. With its 500 ms offset
        // and 2500 ms duration it runs from 500 to 3000 ms, and it is added only to the yellow
        // burst set.
        fireworkScaleAnim.setInterpolator(new DecelerateInterpolator());
        fireworkScaleAnim.setStartOffset(500);
        fireworkScaleAnim.setDuration(2500);
        fireworkScaleAnim.setFillAfter(true);

        //渐隐
        AlphaAnimation yellowLineAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        yellowLineAlphaAnim.setInterpolator(new DecelerateInterpolator());
        yellowLineAlphaAnim.setDuration(2000);
        yellowLineAlphaAnim.setStartOffset(500);
        yellowLineAlphaAnim.setFillAfter(true);

        //渐隐
        AlphaAnimation firework1AlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        firework1AlphaAnim.setInterpolator(new DecelerateInterpolator());
        firework1AlphaAnim.setDuration(2000);
        firework1AlphaAnim.setStartOffset(500);
        firework1AlphaAnim.setFillAfter(true);

        //yellowLine
        yellowLineAnimSet = new AnimationSet(false);
        yellowLineAnimSet.setFillAfter(true);
        // The yellow line rises 230 × ScreenUtil.DENSITY pixels in 300 ms, waits, then fades from
        // 500 to 2500 ms after it starts.
        TranslateAnimation yellowTrans = new TranslateAnimation(0, 0, 0, -230 * ScreenUtil.DENSITY);
        yellowTrans.setDuration(300);
        yellowTrans.setInterpolator(new AccelerateInterpolator());
        yellowLineAnimSet.addAnimation(yellowTrans);
        yellowLineAnimSet.addAnimation(yellowLineAlphaAnim);

        //blueLine
        blueLineAnimSet = new AnimationSet(false);
        blueLineAnimSet.setFillAfter(true);
        // The blue line drifts 50 × DENSITY to the left while rising the same 230 × DENSITY, then
        // fades on the same 500 to 2500 ms schedule.
        TranslateAnimation blueTrans = new TranslateAnimation(0, -50 * ScreenUtil.DENSITY, 0, -230 * ScreenUtil.DENSITY);
        blueTrans.setDuration(300);
        blueTrans.setInterpolator(new AccelerateInterpolator());
        blueLineAnimSet.addAnimation(blueTrans);
        blueLineAnimSet.addAnimation(firework1AlphaAnim);

        //黄色烟花
        yellowFireworkAnimSet = new AnimationSet(false);
        yellowFireworkAnimSet.setFillAfter(true);
        AlphaAnimation yellowFireworkAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        yellowFireworkAlphaAnim.setInterpolator(new DecelerateInterpolator());
        yellowFireworkAlphaAnim.setDuration(2000);
        yellowFireworkAlphaAnim.setStartOffset(500);
        yellowFireworkAlphaAnim.setFillAfter(true);
        // The burst first grows from nothing to full size over 0–500 ms. From 500 ms it fades out
        // (done at 2500 ms) while fireworkScaleAnim grows it further. AnimationSet multiplies the
        // two scales, so it ends at 1 × 1.35 = 1.35 of its size at 3000 ms.
        ScaleAnimation scaleAnim1 = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.50f,Animation.RELATIVE_TO_SELF,0.50f);
        scaleAnim1.setInterpolator(new AccelerateInterpolator());
        scaleAnim1.setDuration(500);
        scaleAnim1.setFillAfter(true);
        yellowFireworkAnimSet.addAnimation(scaleAnim1);
        yellowFireworkAnimSet.addAnimation(yellowFireworkAlphaAnim);
        yellowFireworkAnimSet.addAnimation(fireworkScaleAnim);

        // 蓝色烟花
        ScaleAnimation scaleAnim2 = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.50f,Animation.RELATIVE_TO_SELF,0.50f);
        scaleAnim2.setInterpolator(new AccelerateInterpolator());
        scaleAnim2.setDuration(500);
        scaleAnim2.setFillAfter(true);
        AlphaAnimation firework2AlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        firework2AlphaAnim.setInterpolator(new DecelerateInterpolator());
        // This fade lasts 2500 ms, not 2000, so the blue burst stays visible until 3000 ms after
        // it starts.
        firework2AlphaAnim.setDuration(2500);
        firework2AlphaAnim.setStartOffset(500);
        firework2AlphaAnim.setFillAfter(true);
        blueFireworkAnimSet = new AnimationSet(false);
        blueFireworkAnimSet.setFillAfter(true);
        blueFireworkAnimSet.addAnimation(scaleAnim2);
        blueFireworkAnimSet.addAnimation(firework2AlphaAnim);

        //pinkLine 动画
        pinkLineAnimSet = new AnimationSet(false);
        pinkLineAnimSet.setFillAfter(true);
        AlphaAnimation pinkLineAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        pinkLineAlphaAnim.setInterpolator(new DecelerateInterpolator());
        pinkLineAlphaAnim.setDuration(2000);
        pinkLineAlphaAnim.setStartOffset(500);
        pinkLineAlphaAnim.setFillAfter(true);
        // The pink line sweeps from −35 to +35 × DENSITY across and up 180 × DENSITY in just 200
        // ms, then fades from 500 to 2500 ms.
        TranslateAnimation pinkTrans = new TranslateAnimation(-35 * ScreenUtil.DENSITY, 35 * ScreenUtil.DENSITY, 0, -180 * ScreenUtil.DENSITY);
        pinkTrans.setInterpolator(new AccelerateInterpolator());
        pinkTrans.setDuration(200);
        pinkLineAnimSet.addAnimation(pinkTrans);
        pinkLineAnimSet.addAnimation(pinkLineAlphaAnim);

        //pinkFirework
        pinkFireworkAnimSet = new AnimationSet(false);
        pinkFireworkAnimSet.setFillAfter(true);
        ScaleAnimation scaleAnim3 = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.50f,Animation.RELATIVE_TO_SELF,0.50f);
        scaleAnim3.setInterpolator(new AccelerateInterpolator());
        scaleAnim3.setDuration(500);
        scaleAnim3.setFillAfter(true);
        AlphaAnimation firework3AlphaAnim = new AlphaAnimation(1.0f, 0.0f);
        firework3AlphaAnim.setInterpolator(new DecelerateInterpolator());
        firework3AlphaAnim.setDuration(2500);
        firework3AlphaAnim.setStartOffset(500);
        firework3AlphaAnim.setFillAfter(true);
        pinkFireworkAnimSet.addAnimation(scaleAnim3);
        pinkFireworkAnimSet.addAnimation(firework3AlphaAnim);

        // The heart fades and grows to 1.35 together, both from 500 to 2500 ms after the set
        // starts.
        fireworkHeartAnimSet = new AnimationSet(false);
        fireworkHeartAnimSet.setFillAfter(true);
        AlphaAnimation fhAlphaAnim = new AlphaAnimation(1.0f,0.0f);
        fhAlphaAnim.setInterpolator(new DecelerateInterpolator());
        fhAlphaAnim.setDuration(2000);
        fhAlphaAnim.setStartOffset(500);
        fhAlphaAnim.setFillAfter(true);
        ScaleAnimation fhScaleAnim = new ScaleAnimation(1f,1.35f,1f,1.35f,Animation.RELATIVE_TO_SELF,0.50f,Animation.RELATIVE_TO_SELF,0.50f);
        fhScaleAnim.setInterpolator(new DecelerateInterpolator());
        fhScaleAnim.setStartOffset(500);
        fhScaleAnim.setDuration(2000);
        fhScaleAnim.setFillAfter(true);
        fireworkHeartAnimSet.addAnimation(fhAlphaAnim);
        fireworkHeartAnimSet.addAnimation(fhScaleAnim);
    }

    @Override
    public void showGift(final ImExtUserInfo imExtUserInfo) {
        // The duration is written into the caller's ImExtUserInfo before super.showGift runs, so
        // the base class sees 8000 rather than whatever the caller set.
        imExtUserInfo.lastDuration = 8000;
        super.showGift(imExtUserInfo);
        fireworkContainer.setVisibility(VISIBLE);
        post(yellowTranRunnable);
        postDelayed(blueTranRunnable,1000);
        postDelayed(pinkTranRunnable,2000);
        postDelayed(blueFireworkRunnable,1500);
        postDelayed(yellowFireworkRunnable,400);
        postDelayed(pfRunnable,2200);
        // The heart frame animation starts at 5000 ms, and its fade-and-grow set runs over it from
        // 7000 ms.
        postDelayed(fireworkHeartRunnable,5000);
        postDelayed(fhaRunnable,7000);

        // Each duplicate starts no earlier than the end of the first-wave animation of the same
        // set. For example, the yellow burst posted at 400 ms ends at 400 + 3000 = 3400 ms, and
        // its duplicate starts at 3500 ms. The blue burst posted at 1500 ms ends at 4500 ms, just
        // when its duplicate starts.
        postDelayed(yellowTranRunnable1,3000);
        postDelayed(yellowFireworkRunnable1,3500);
        postDelayed(blueTranRunnable1,4000);
        postDelayed(blueFireworkRunnable1,4500);
    }

    /**
     * Every Runnable checks its view for null, so a callback that fires after recycle has nulled
     * the fields does nothing.
     */
    private Runnable yellowTranRunnable = new Runnable() {
        @Override
        public void run() {
            if (yellowLine != null) {
                yellowLine.setVisibility(View.VISIBLE);
                yellowLine.startAnimation(yellowLineAnimSet);
            }
        }
    };
    private Runnable blueTranRunnable = new Runnable() {
        @Override
        public void run() {
            if (blueLine != null) {
                blueLine.setVisibility(View.VISIBLE);
                blueLine.startAnimation(blueLineAnimSet);
            }
        }
    };

    private Runnable pinkTranRunnable = new Runnable() {
        @Override
        public void run() {
            if (pinkLine != null) {
                pinkLine.setVisibility(View.VISIBLE);
                pinkLine.startAnimation(pinkLineAnimSet);
            }
        }
    };

    private Runnable yellowFireworkRunnable = new Runnable() {
        @Override
        public void run() {
            if (yellowFirework != null) {
                yellowFirework.setVisibility(View.VISIBLE);
                yellowFirework.startAnimation(yellowFireworkAnimSet);
            }
        }
    };

    private Runnable blueFireworkRunnable = new Runnable() {
        @Override
        public void run() {
            if (blueFirework != null) {
                blueFirework.setVisibility(View.VISIBLE);
                blueFirework.startAnimation(blueFireworkAnimSet);
            }
        }
    };

    /**
     * The same yellowLineAnimSet is restarted here on the duplicate. The first line's animation is
     * cleared and that view hidden first, so its filled-after end frame does not stay on screen.
     */
    private Runnable yellowTranRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (yellowLine1 != null) {
                yellowLine.clearAnimation();
                yellowLine.setVisibility(View.GONE);
                yellowLine1.setVisibility(View.VISIBLE);
                yellowLine1.startAnimation(yellowLineAnimSet);
            }
        }
    };
    /**
     * Works like yellowTranRunnable1, moving the shared blueLineAnimSet from blueLine to
     * blueLine1.
     */
    private Runnable blueTranRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (blueLine1 != null) {
                blueLine.clearAnimation();
                blueLine.setVisibility(View.GONE);
                blueLine1.setVisibility(View.VISIBLE);
                blueLine1.startAnimation(blueLineAnimSet);
            }
        }
    };

    /**
     * Hands the shared yellowFireworkAnimSet from the first burst to yellowFirework1 at 3500 ms,
     * after the first burst has finished at 3400 ms.
     */
    private Runnable yellowFireworkRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (yellowFirework1 != null) {
                yellowFirework.clearAnimation();
                yellowFirework.setVisibility(View.GONE);
                yellowFirework1.setVisibility(View.VISIBLE);
                yellowFirework1.startAnimation(yellowFireworkAnimSet);
            }
        }
    };

    /**
     * Hands the shared blueFireworkAnimSet to blueFirework1 at 4500 ms, just as the first blue
     * burst's 3000 ms run ends.
     */
    private Runnable blueFireworkRunnable1 = new Runnable() {
        @Override
        public void run() {
            if (blueFirework1 != null) {
                blueFirework.clearAnimation();
                blueFirework.setVisibility(View.GONE);
                blueFirework1.setVisibility(View.VISIBLE);
                blueFirework1.startAnimation(blueFireworkAnimSet);
            }
        }
    };

    private Runnable pfRunnable = new Runnable() {
        @Override
        public void run() {
            if (pinkFirework != null) {
                pinkFirework.setVisibility(View.VISIBLE);
                pinkFirework.startAnimation(pinkFireworkAnimSet);
            }
        }
    };

    /**
     * Does not change visibility. It relies on fireworkHeartRunnable, posted two seconds earlier,
     * having already shown fireworkLove and started its frames.
     */
    private Runnable fhaRunnable = new Runnable() {
        @Override
        public void run() {
            if (fireworkLove != null) {
                fireworkLove.startAnimation(fireworkHeartAnimSet);
            }
        }
    };

    /**
     * Shows the heart and plays its frame animation once as the view background.
     */
    private Runnable fireworkHeartRunnable = new Runnable() {
        @Override
        public void run() {
            if (fireworkLove != null) {
                fireworkLove.setVisibility(View.VISIBLE);
                // A drawable is fetched from the application's resources on every run. It must be
                // an AnimationDrawable, or the cast throws.
                AnimationDrawable fireworkHeartAnim = (AnimationDrawable) WaquApplication.getInstance().getResources().getDrawable(R.drawable.firework_heart_anim);
                fireworkLove.setBackgroundDrawable(fireworkHeartAnim);
                // stop and selectDrawable(0) rewind to the first frame before start. With one-shot
                // on, playback halts on the last frame instead of looping.
                fireworkHeartAnim.stop();
                fireworkHeartAnim.selectDrawable(0);
                fireworkHeartAnim.setOneShot(true);
                fireworkHeartAnim.start();
            }
        }
    };

    /**
     * Resets only while isShowing is set, so a second stop skips the reset and the
     * GiftAnimationFactory call. super.stop runs in every case.
     */
    @Override
    public void stop() {
        if (isShowing) {
            resetAnimation();
            GiftAnimationFactory.getInstance().stop();
        }
        super.stop();
    }

    /**
     * The single null check on fireworkContainer covers all the other fields, because recycle
     * nulls them all together and the constructors set them all together.
     */
    private void resetAnimation(){
        if(fireworkContainer != null){
            fireworkContainer.setVisibility(GONE);
            yellowFirework.setVisibility(GONE);
            blueFirework.setVisibility(GONE);
            pinkFirework.setVisibility(GONE);
            yellowLine.setVisibility(GONE);
            blueLine.setVisibility(GONE);
            pinkLine.setVisibility(GONE);
            fireworkLove.setVisibility(GONE);

            yellowFirework1.setVisibility(GONE);
            blueFirework1.setVisibility(GONE);
            yellowLine1.setVisibility(GONE);
            blueLine1.setVisibility(GONE);

            // Only the yellow and blue line and burst sets and the pink line set are cancelled
            // here. The clearAnimation calls below then detach animations from the seven
            // first-wave views.
            yellowFireworkAnimSet.cancel();
            blueFireworkAnimSet.cancel();
            yellowLineAnimSet.cancel();
            blueLineAnimSet.cancel();
            pinkLineAnimSet.cancel();
            yellowLine.clearAnimation();
            yellowFirework.clearAnimation();
            blueLine.clearAnimation();
            blueFirework.clearAnimation();
            pinkLine.clearAnimation();
            pinkFirework.clearAnimation();
            fireworkLove.clearAnimation();

            // Removing each posted Runnable stops pending callbacks from showing views again after
            // stop has hidden them. All twelve posted in showGift are listed here.
            removeCallbacks(yellowFireworkRunnable);
            removeCallbacks(blueFireworkRunnable);
            removeCallbacks(yellowTranRunnable);
            removeCallbacks(blueTranRunnable);
            removeCallbacks(fireworkHeartRunnable);
            removeCallbacks(fhaRunnable);
            removeCallbacks(pinkTranRunnable);
            removeCallbacks(pfRunnable);

            removeCallbacks(yellowFireworkRunnable1);
            removeCallbacks(blueFireworkRunnable1);
            removeCallbacks(yellowTranRunnable1);
            removeCallbacks(blueTranRunnable1);
        }
    }

    /**
     * After this, fireworkContainer is null, so resetAnimation does nothing and every pending
     * Runnable's null check skips its work.
     */
    @Override
    public void recycle() {
        super.recycle();
        fireworkContainer = null;
        yellowLine = null;
        yellowFirework = null;
        fireworkLove = null;
        blueLine = null;
        blueFirework = null;
        pinkLine = null;
        pinkFirework = null;
        yellowLine1 = null;
        yellowFirework1 = null;
        blueLine1 = null;
        blueFirework1 = null;
        yellowLineAnimSet = null;
        blueLineAnimSet = null;
        pinkLineAnimSet = null;
        yellowFireworkAnimSet = null;
        blueFireworkAnimSet = null;
        fireworkHeartAnimSet = null;
        pinkFireworkAnimSet = null;
    }

}
