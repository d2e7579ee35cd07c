/*
 * Plays the meteor-shower gift as a two-phase animation inside the hosting AvLiveActivity.
 * showGift builds both phases, attaches the view to the activity's gift layer and starts a
 * one-second fade-in of sky and moon. This view listens to that fade-in; its onAnimationEnd starts
 * the looping phase of twinkling stars and falling meteors and schedules stop after the gift's
 * duration. stop cancels both sets and then hands control back through GiftAnimationFactory and
 * the base class. recycle drops the view and animator references, so showGift cannot run again
 * after it.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.im.model.ImExtUserInfo;
import com.belvilor.android.vertical_streetdance.live.manager.GiftAnimationFactory;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

/**
 * 流星雨礼物动画View
 */
public class LiveMeteorShowerView extends AbsBigGiftView implements Animator.AnimatorListener {

	private ImageView shinningStar1;
	private ImageView shinningStar2;
	private ImageView shinningStar3;
	private ImageView meteor1;
	private ImageView meteor2;
	private ImageView meteor3;
	private ImageView meteor4;
	private ImageView meteor5;
	private RelativeLayout starrySky;
	private ImageView skyMoon;
	private DisplayMetrics displayMetrics;

	/**
	 * Fade-in of sky and moon; its end, reported to this view as listener, is what starts the
	 * meteor phase.
	 */
	private AnimatorSet starryAlphaAnim;
	/**
	 * Stars and meteors, all repeating without end; only the cancel in stop ends them.
	 */
	private AnimatorSet meteorShowerAnimatorSet;
	/**
	 * Milliseconds the meteor phase runs before stop, taken from the gift's lastDuration in
	 * showGift.
	 */
	private long animDuration;

	public LiveMeteorShowerView(Context context) {
		this(context, null);
	}

	public LiveMeteorShowerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The cast requires the view to be created with an AvLiveActivity as its context; any
		// other context throws ClassCastException here.
		mAvLiveActivity = (AvLiveActivity) getContext();
		if (displayMetrics == null) {
			displayMetrics = getResources().getDisplayMetrics();
		}
		// Inflates the layout into this view and caches its children; each id looked up below must
		// exist in that layout for its field to be set.
		inflate(getContext(), R.layout.animation_layout_meteor_shower, this);
		shinningStar1 = (ImageView) findViewById(R.id.iv_shinning_star1);
		shinningStar2 = (ImageView) findViewById(R.id.iv_shinning_star2);
		shinningStar3 = (ImageView) findViewById(R.id.iv_shinning_star3);
		meteor1 = (ImageView) findViewById(R.id.iv_meteor1);
		meteor2 = (ImageView) findViewById(R.id.iv_meteor2);
		meteor3 = (ImageView) findViewById(R.id.iv_meteor3);
		meteor4 = (ImageView) findViewById(R.id.iv_meteor4);
		meteor5 = (ImageView) findViewById(R.id.iv_meteor5);
		starrySky = (RelativeLayout) findViewById(R.id.iv_starry_sky);
		skyMoon = (ImageView) findViewById(R.id.iv_moon);
	}

	@Override
	public void showGift(ImExtUserInfo userInfo) {
		// An absent or finishing activity leaves no layer to attach to, so the gift is dropped
		// without setting isShowing.
		if (mAvLiveActivity == null || mAvLiveActivity.isFinishing()) {
			return;
		}
		isShowing = true;
		animDuration = userInfo.lastDuration;

		// Phase one: sky and moon fade in together over one second, and nothing else starts until
		// this set ends.
		ObjectAnimator starSkyAlpha = ObjectAnimator.ofFloat(starrySky, "alpha", 0f, 1f);
		starSkyAlpha.setDuration(1000);

		ObjectAnimator skyMoonAlpha = ObjectAnimator.ofFloat(skyMoon, "alpha", 0f, 1f);
		skyMoonAlpha.setDuration(1000);

		starryAlphaAnim = new AnimatorSet();
		starryAlphaAnim.playTogether(starSkyAlpha, skyMoonAlpha);
		starryAlphaAnim.addListener(this);

		// Stars pulse from 0 to 1 and back in REVERSE mode, one second each way, offset by 0, 400
		// and 800 ms so they blink out of step.
		ObjectAnimator star1Alpha = ObjectAnimator.ofFloat(shinningStar1, "alpha", 0f, 1f);
		star1Alpha.setDuration(1000);
		star1Alpha.setRepeatMode(ValueAnimator.REVERSE);
		star1Alpha.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator star2AlphaAnim = ObjectAnimator.ofFloat(shinningStar2, "alpha", 0f, 1f);
		star2AlphaAnim.setDuration(1000);
		star2AlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
		star2AlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
		star2AlphaAnim.setStartDelay(400);

		ObjectAnimator star3Anim = ObjectAnimator.ofFloat(shinningStar3, "alpha", 0f, 1f);
		star3Anim.setDuration(1000);
		star3Anim.setRepeatMode(ValueAnimator.REVERSE);
		star3Anim.setRepeatCount(ValueAnimator.INFINITE);
		star3Anim.setStartDelay(800);

		// Each meteor moves left and down along a diagonal given in dp and scaled by density; at
		// density 2.0 meteor1 travels -520 px in x and 470 px in y each second. With the default
		// restart mode it snaps back to its start on every repeat, so it falls again and again.
		ObjectAnimator meteor1XTransAnim = ObjectAnimator.ofFloat(meteor1, "translationX", 0, -260 * (displayMetrics.density));
		meteor1XTransAnim.setDuration(1000);
		meteor1XTransAnim.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator meteor1YTransAnim = ObjectAnimator.ofFloat(meteor1, "translationY", 0, 235 * (displayMetrics.density));
		meteor1YTransAnim.setDuration(1000);
		meteor1YTransAnim.setRepeatCount(ValueAnimator.INFINITE);

		// For every meteor the X and Y animators share duration, delay and interpolator, so both
		// axes stay in step and the meteor moves on one straight line; meteor2, 3 and 5 also speed
		// up along it.
		ObjectAnimator meteor2XTransAnim = ObjectAnimator.ofFloat(meteor2, "translationX", 0, -290 * (displayMetrics.density));
		meteor2XTransAnim.setDuration(1200);
		meteor2XTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor2XTransAnim.setRepeatCount(ValueAnimator.INFINITE);
		meteor2XTransAnim.setStartDelay(1000);

		ObjectAnimator meteor2YTransAnim = ObjectAnimator.ofFloat(meteor2, "translationY", 0, 255 * (displayMetrics.density));
		meteor2YTransAnim.setDuration(1200);
		meteor2YTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor2YTransAnim.setRepeatCount(ValueAnimator.INFINITE);
		meteor2YTransAnim.setStartDelay(1000);

		ObjectAnimator meteor3XTransAnim = ObjectAnimator.ofFloat(meteor3, "translationX", 0, -300 * (displayMetrics.density));
		meteor3XTransAnim.setDuration(1000);
		meteor3XTransAnim.setStartDelay(500);
		meteor3XTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor3XTransAnim.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator meteor3YTransAnim = ObjectAnimator.ofFloat(meteor3, "translationY", 0, 276 * (displayMetrics.density));
		meteor3YTransAnim.setDuration(1000);
		meteor3YTransAnim.setStartDelay(500);
		meteor3YTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor3YTransAnim.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator meteor4XTransAnim = ObjectAnimator.ofFloat(meteor4, "translationX", 0, -280 * (displayMetrics.density));
		meteor4XTransAnim.setDuration(800);
		meteor4XTransAnim.setRepeatCount(ValueAnimator.INFINITE);

		ObjectAnimator meteor4YTransAnim = ObjectAnimator.ofFloat(meteor4, "translationY", 0, 240 * (displayMetrics.density));
		meteor4YTransAnim.setDuration(800);
		meteor4YTransAnim.setRepeatCount(ValueAnimator.INFINITE);


		ObjectAnimator meteor5XTransAnim = ObjectAnimator.ofFloat(meteor5, "translationX", 0, -280 * (displayMetrics.density));
		meteor5XTransAnim.setDuration(800);
		meteor5XTransAnim.setRepeatCount(ValueAnimator.INFINITE);
		meteor5XTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor5XTransAnim.setStartDelay(500);

		ObjectAnimator meteor5YTransAnim = ObjectAnimator.ofFloat(meteor5, "translationY", 0, 240 * (displayMetrics.density));
		meteor5YTransAnim.setDuration(800);
		meteor5YTransAnim.setInterpolator(new AccelerateInterpolator());
		meteor5YTransAnim.setRepeatCount(ValueAnimator.INFINITE);
		meteor5YTransAnim.setStartDelay(500);

		meteorShowerAnimatorSet = new AnimatorSet();
		// Built here but started only from onAnimationEnd of the fade-in set.
		meteorShowerAnimatorSet.playTogether(star1Alpha, star2AlphaAnim, star3Anim,
				meteor1XTransAnim, meteor1YTransAnim,
				meteor2XTransAnim, meteor2YTransAnim,
				meteor3XTransAnim, meteor3YTransAnim,
				meteor4XTransAnim, meteor4YTransAnim,
				meteor5XTransAnim, meteor5YTransAnim);

		// The view is attached to the activity before the fade-in starts so the first frames are
		// visible.
		mAvLiveActivity.addGiftTopView(this);
		starryAlphaAnim.start();
	}

	@Override
	public void stop() {
		try {
			// Neither set exists if showGift never ran or returned early, so they are only touched
			// while isShowing.
			if (isShowing) {
				shinningStar1.clearAnimation();
				shinningStar2.clearAnimation();
				shinningStar3.clearAnimation();
				starrySky.clearAnimation();
				skyMoon.clearAnimation();
				meteor1.clearAnimation();
				meteor2.clearAnimation();
				meteor3.clearAnimation();
				meteor4.clearAnimation();
				meteor5.clearAnimation();
				// The listener is removed before cancel because cancelling the set also reports
				// its end, and onAnimationEnd would then start the meteor set and post another
				// stop.
				starryAlphaAnim.removeListener(this);
				starryAlphaAnim.cancel();
				meteorShowerAnimatorSet.cancel();
			}
		} catch (Exception ex) {
			// A failure here is only logged so the factory and base-class stop below still run.
			LogUtil.e(ex);
		}
		// Runs whether or not the gift was showing, so each stop call notifies the factory.
		GiftAnimationFactory.getInstance().stop();
		super.stop();
	}

	@Override
	public void recycle() {
		super.recycle();
		// Drops the references to the inflated views and both sets; the view cannot replay a gift
		// after this.
		starrySky = null;
		skyMoon = null;
		meteor1 = null;
		meteor2 = null;
		meteor3 = null;
		meteor4 = null;
		meteor5 = null;
		shinningStar1 = null;
		shinningStar2 = null;
		shinningStar3 = null;
		starryAlphaAnim = null;
		meteorShowerAnimatorSet = null;
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The fade-in has finished: the looping phase starts, and a delayed stop ends it after
		// animDuration ms, so a value of 5000 gives five seconds of meteors.
		meteorShowerAnimatorSet.start();
		postDelayed(this::stop, animDuration);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
