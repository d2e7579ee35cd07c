/*
 * Per-frame hook for the zoom-in animation: every update calls the static
 * _lambda$createZoomInAnimation$1 with the view, measure, fs, rect and bitmap fixed at creation,
 * plus the animator for the current value. It is written against the nineoldandroids
 * ValueAnimator, so it attaches only to that library's animators, and one instance serves one
 * animation.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.graphics.Bitmap;
import android.graphics.PathMeasure;
import android.graphics.Rect;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Update listener for the zoom-in animation. On every frame it hands the captured path measure,
 * float buffer, rect and bitmap to LiveLoveAndWordView's createZoomInAnimation handler.
 */
final class LiveLoveAndWordViewZoomInUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final LiveLoveAndWordView view;
    /**
     * The same PathMeasure is reused on every frame.
     */
    private final PathMeasure measure;
    private final float[] fs;
    private final Rect rect;
    private final Bitmap bitmap;

    /**
     * Private; instances come only from create.
     */
    private LiveLoveAndWordViewZoomInUpdateListener(LiveLoveAndWordView view, PathMeasure measure, float[] fs, Rect rect, Bitmap bitmap) {
        this.view = view;
        this.measure = measure;
        this.fs = fs;
        this.rect = rect;
        this.bitmap = bitmap;
    }

    /**
     * Factory for the listener. The array and rect are kept by reference, so changes the handler
     * makes to them carry over to later frames.
     */
    public static ValueAnimator.AnimatorUpdateListener create(LiveLoveAndWordView view, PathMeasure measure, float[] fs, Rect rect, Bitmap bitmap) {
        return new LiveLoveAndWordViewZoomInUpdateListener(view, measure, fs, rect, bitmap);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        LiveLoveAndWordView._lambda$createZoomInAnimation$1(view, measure, fs, rect, bitmap, animator);
    }
}
