/*
 * Per-frame hook for the path animation: each update calls the static _lambda$createAnimation$0
 * with the objects fixed at creation and with the animator, from which the handler can take the
 * current value. It implements the nineoldandroids listener, so it attaches only to that library's
 * animators, and one instance serves one animation.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.Rect;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Update listener that forwards each frame of the animator to LiveLoveAndWordView's
 * createAnimation frame handler. It passes along the view, path measure, float buffer, rect and
 * bitmap captured when the listener was created.
 */
final class LiveLoveAndWordViewPathUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * View whose static handler does the work of each frame.
	 */
	private final LiveLoveAndWordView view;
	/**
	 * The same PathMeasure object is passed on every frame.
	 */
	private final PathMeasure measure;
	private final float[] fs;
	private final Rect rect;
	private final Bitmap bitmap;

	/**
	 * Private, so create is the only entry point.
	 */
	private LiveLoveAndWordViewPathUpdateListener(LiveLoveAndWordView view, PathMeasure measure, float[] fs, Rect rect, Bitmap bitmap) {
		this.view = view;
		this.measure = measure;
		this.fs = fs;
		this.rect = rect;
		this.bitmap = bitmap;
	}

	/**
	 * Factory for the listener. The arguments are stored as given and reused on every frame, so
	 * the float array and rect are shared with the caller.
	 */
	public static ValueAnimator.AnimatorUpdateListener create(LiveLoveAndWordView view, PathMeasure measure, float[] fs, Rect rect,
			Bitmap bitmap) {
		return new LiveLoveAndWordViewPathUpdateListener(view, measure, fs, rect, bitmap);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		LiveLoveAndWordView._lambda$createAnimation$0(view, measure, fs, rect, bitmap, animator);
	}
}
