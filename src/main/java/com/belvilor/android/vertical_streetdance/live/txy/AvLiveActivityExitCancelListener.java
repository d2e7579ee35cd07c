/*
 * Holds one AvLiveActivity and, on every click, passes it with the clicked view to the activity's
 * static _lambda$memberCloseAlertDialog$2.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.view.View;

/**
 * Second click listener for the member close-alert dialog, bound to one AvLiveActivity.
 */
final class AvLiveActivityExitCancelListener implements View.OnClickListener {
    private final AvLiveActivity activity;

    private AvLiveActivityExitCancelListener(AvLiveActivity activity) {
        this.activity = activity;
    }

    /**
     * Factory around the private constructor; each call returns a new listener bound to the given
     * activity.
     */
    public static View.OnClickListener create(AvLiveActivity activity) {
        return new AvLiveActivityExitCancelListener(activity);
    }

    @Override
    public void onClick(View view) {
        // Routes to the second dialog handler; keep it apart from the first listener's target.
        AvLiveActivity._lambda$memberCloseAlertDialog$2(activity, view);
    }
}
