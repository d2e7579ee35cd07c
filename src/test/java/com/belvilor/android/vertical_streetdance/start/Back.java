/*
 * Shadows every Activity so that a back press calls the activity's own finish(), which lets an
 * overriding finish() run; RealTabs builds its group shadows on it.
 */
package com.belvilor.android.vertical_streetdance.start;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Back as Android's Activity takes it: onBackPressed ends in the activity's own finish(), so an activity that
 * overrides finish() runs it (Robolectric's ShadowActivity only sets the finished flag).
 */
@Implements(Activity.class)
public class Back extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        // realActivity is the shadowed activity itself, so this call reaches any subclass
        // override.
        realActivity.finish();
    }
}
