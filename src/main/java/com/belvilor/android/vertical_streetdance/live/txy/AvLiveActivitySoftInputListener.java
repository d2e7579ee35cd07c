/*
 * A keyboard visibility change reported by CustomRelativeLayout becomes a call to the static
 * _lambda$startLiveControl$0, with the bound activity and the shown flag.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;

/**
 * Adapts AvLiveActivity's soft-keyboard handling to the CustomRelativeLayout listener; each
 * instance is bound to one activity and forwards every show/hide change to it.
 */
final class AvLiveActivitySoftInputListener implements CustomRelativeLayout.SoftInputMethodListener {
    /**
     * Final and set once, so the activity stays reachable for as long as the layout keeps this
     * listener.
     */
    private final AvLiveActivity activity;

    private AvLiveActivitySoftInputListener(AvLiveActivity activity) {
        this.activity = activity;
    }

    /**
     * Returned as the interface type, so callers depend only on
     * CustomRelativeLayout.SoftInputMethodListener.
     */
    public static CustomRelativeLayout.SoftInputMethodListener create(AvLiveActivity activity) {
        return new AvLiveActivitySoftInputListener(activity);
    }

    @Override
    public void onSoftChange(boolean softInputShown) {
        // The static helper takes the activity explicitly, so it runs as that activity's own
        // logic.
        AvLiveActivity._lambda$startLiveControl$0(activity, softInputShown);
    }
}
