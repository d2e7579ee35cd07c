/*
 * Connects the frames of one left flutter animation to LiveLoveAndWordView: each update calls the
 * static _lambda$createLeftFlutterAnim$2 with the view, with the rect, point and bitmap captured
 * once, and with the animator, so the handler can read the current value and work on the same
 * objects every frame. It implements the nineoldandroids listener interface, so it attaches only
 * to that library's animators.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Update listener for the left flutter animation. It forwards the captured rect, point and bitmap,
 * plus the animator, to LiveLoveAndWordView's handler on each frame.
 */
final class LiveLoveAndWordViewLeftFlutterUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final LiveLoveAndWordView view;
    private final Rect rect;
    private final Point point;
    private final Bitmap bitmap;

    /**
     * Private; instances come only from create.
     */
    private LiveLoveAndWordViewLeftFlutterUpdateListener(LiveLoveAndWordView view, Rect rect, Point point, Bitmap bitmap) {
        this.view = view;
        this.rect = rect;
        this.point = point;
        this.bitmap = bitmap;
    }

    /**
     * Factory for the listener. The rect and point are kept by reference and are not copied, so
     * every frame sees the same objects.
     */
    public static ValueAnimator.AnimatorUpdateListener create(LiveLoveAndWordView view, Rect rect, Point point, Bitmap bitmap) {
        return new LiveLoveAndWordViewLeftFlutterUpdateListener(view, rect, point, bitmap);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        LiveLoveAndWordView._lambda$createLeftFlutterAnim$2(view, rect, point, bitmap, animator);
    }
}
