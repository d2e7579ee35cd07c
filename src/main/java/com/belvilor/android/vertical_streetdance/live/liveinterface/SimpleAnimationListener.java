/*
 * Since the class is concrete rather than abstract, an instance can also be passed as it is when
 * no callback is wanted.
 */
package com.belvilor.android.vertical_streetdance.live.liveinterface;

import com.nineoldandroids.animation.Animator;

/**
 * Animator listener with empty callbacks, so callers override only the ones they need.
 */
public class SimpleAnimationListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
