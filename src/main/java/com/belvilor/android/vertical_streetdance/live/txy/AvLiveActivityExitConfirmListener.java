/*
 * Keeps its activity for as long as the listener lives, so the dialog handler runs against that
 * activity when the button is clicked.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.view.View;

/**
 * Click listener bound to one AvLiveActivity, used by the member close-alert dialog.
 */
final class AvLiveActivityExitConfirmListener implements View.OnClickListener {
    private final AvLiveActivity activity;

    private AvLiveActivityExitConfirmListener(AvLiveActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call creates a new instance; nothing is cached or shared between listeners.
     */
    public static View.OnClickListener create(AvLiveActivity activity) {
        return new AvLiveActivityExitConfirmListener(activity);
    }

    @Override
    public void onClick(View view) {
        // Forwards the click and the clicked view unchanged to the activity's first dialog
        // handler.
        AvLiveActivity._lambda$memberCloseAlertDialog$1(activity, view);
    }
}
