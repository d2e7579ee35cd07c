/*
 * Captures a LivePortraitActivity and a CommonDialog at creation and hands both, with the clicked
 * view, to the static _lambda$onClick$0 on every click.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener holding the activity and the dialog it belongs to, so the handler can act on
 * both.
 */
final class LivePortraitActivityOfflineGuardConfirmListener implements View.OnClickListener {
    /**
     * Both fields are final and set once in the constructor; neither is null-checked here.
     */
    private final LivePortraitActivity activity;
    private final CommonDialog dialog;

    private LivePortraitActivityOfflineGuardConfirmListener(LivePortraitActivity activity, CommonDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Static factory around the private constructor; each call returns a new listener bound to the
     * given pair.
     */
    public static View.OnClickListener create(LivePortraitActivity activity, CommonDialog dialog) {
        return new LivePortraitActivityOfflineGuardConfirmListener(activity, dialog);
    }

    @Override
    public void onClick(View view) {
        // Passes activity, dialog and view to the portrait activity's first onClick handler.
        LivePortraitActivity._lambda$onClick$0(activity, dialog, view);
    }
}
