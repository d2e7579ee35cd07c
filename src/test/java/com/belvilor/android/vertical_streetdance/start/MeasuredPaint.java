/*
 * Gives Paint fixed font metrics as ratios of the text size under legacy graphics; the Picker
 * chooses this shadow for legacy mode and ShadowNativePaint for native mode.
 */
package com.belvilor.android.vertical_streetdance.start;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativePaint;
import org.robolectric.shadows.ShadowPaint;

/**
 * A phone's font metrics under Robolectric's default (legacy) graphics, whose Paint answers 0 for them: those of
 * Android's Roboto at the paint's text size. Native graphics keep their own Paint, which measures with real fonts.
 */
@Implements(value = Paint.class, shadowPicker = MeasuredPaint.Picker.class)
public class MeasuredPaint extends ShadowPaint {

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics metrics) {
        // For example, text size 20 gives top -21.12, ascent -18.56, descent 4.88 and bottom 5.42,
        // and the method returns 23.44.
        float size = getTextSize();
        if (metrics != null) {
            metrics.top = -1.056f * size;
            metrics.ascent = -0.928f * size;
            metrics.descent = 0.244f * size;
            metrics.bottom = 0.271f * size;
            metrics.leading = 0;
        }
        // The return value is descent minus ascent, the line spacing that getFontMetrics reports
        // when leading is zero.
        return (0.928f + 0.244f) * size;
    }

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(MeasuredPaint.class, ShadowNativePaint.class);
        }
    }
}
