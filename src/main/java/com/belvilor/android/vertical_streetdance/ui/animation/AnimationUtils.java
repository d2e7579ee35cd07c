/*
 * Builds rotation animations that pivot on each view's own center and turn between -180 and 0
 * degrees in either direction.
 */
package com.belvilor.android.vertical_streetdance.ui.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

    public static RotateAnimation createReverseAnimation() {
        return new RotateAnimation(-180, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * Runs 0 to -180, the inverse of createReverseAnimation; no duration is set here, so
     * Animation's default of zero applies unless changed.
     */
    public static RotateAnimation createPopAnimation() {
        return new RotateAnimation(0, -180,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }
}
