/*
 * Builds three full-size oval child views at construction, plus one AnimatorSet that scales each
 * circle from 1 to 1.6 times and fades it from opaque to clear over three seconds, repeating
 * without end. startRippleAnimation shows the circles and starts the set. stopRippleAnimation ends
 * the set and hides the circles again. The circles stay hidden until started, so a new view draws
 * nothing.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that keep spreading out and fading from the middle of the view, used as the
 * "speaking" mark around a mic seat avatar.
 */
public class RippleBackground extends RelativeLayout {
	/**
	 * Number of circles; it also divides the cycle to give each circle its start delay.
	 */
	private static final int RIPPLE_COUNT = 3;
	/**
	 * Length of one spread-and-fade cycle in milliseconds.
	 */
	private static final int DURATION = 3000;
	/**
	 * End scale of each circle relative to the size of the layout.
	 */
	private static final float MAX_SCALE = 1.6f;

	private final List<View> mRippleViews = new ArrayList<>();
	private AnimatorSet mAnimatorSet;

	public RippleBackground(Context context) {
		super(context);
		init();
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		List<Animator> animators = new ArrayList<>();
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			// Semi-transparent white fill; the alpha animation fades it further from there.
			circle.setColor(0x66FFFFFF);
			View ripple = new View(getContext());
			ripple.setBackground(circle);
			// Hidden until startRippleAnimation, so nothing is drawn while idle.
			ripple.setVisibility(INVISIBLE);
			addView(ripple, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mRippleViews.add(ripple);
			// Each circle starts a third of a cycle after the one before, so they spread evenly.
			long delay = (long) i * DURATION / RIPPLE_COUNT;
			// The delays come out as 0, 1000 and 2000 ms; scaleX, scaleY and alpha share one
			// delay, so each circle grows and fades in step.
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, MAX_SCALE), delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, MAX_SCALE), delay));
			animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
		}
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(animators);
	}

	/**
	 * Sets up the animator in place to restart without end with the shared duration and the given
	 * delay, and returns it. The start delay only comes before the first cycle, so the stagger
	 * holds as the animators repeat.
	 */
	private static ObjectAnimator repeating(ObjectAnimator animator, long delay) {
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(DURATION);
		return animator;
	}

	public void startRippleAnimation() {
		// A call while the set is running does nothing, so repeated calls do not restart the
		// ripples.
		if (!mAnimatorSet.isRunning()) {
			for (View ripple : mRippleViews) {
				ripple.setVisibility(VISIBLE);
			}
			mAnimatorSet.start();
		}
	}

	public void stopRippleAnimation() {
		// Ending the set stops every repeating animator; the circles are then hidden.
		mAnimatorSet.end();
		for (View ripple : mRippleViews) {
			ripple.setVisibility(INVISIBLE);
		}
	}
}
