/*
 * Binds one CommonDialog and, on each click, calls LivePortraitActivity's static _lambda$onClick$1
 * with that dialog and the clicked view.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener that needs only the dialog, not the activity.
 */
final class LivePortraitActivityOfflineGuardCancelListener implements View.OnClickListener {
    private final CommonDialog dialog;

    private LivePortraitActivityOfflineGuardCancelListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The only way to build one; the private constructor is reachable only through here, and the
     * result is typed as View.OnClickListener.
     */
    public static View.OnClickListener create(CommonDialog dialog) {
        return new LivePortraitActivityOfflineGuardCancelListener(dialog);
    }

    @Override
    public void onClick(View view) {
        // Forwards to the second handler with the dialog and clicked view.
        LivePortraitActivity._lambda$onClick$1(dialog, view);
    }
}
