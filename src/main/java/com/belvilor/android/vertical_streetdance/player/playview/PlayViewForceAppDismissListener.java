/*
 * Dismiss listener that passes the dialog being dismissed, together with the PlayView captured at
 * construction, to PlayView._lambda$showForceAppDialog$1. This happens each time the dialog it is
 * attached to closes.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.content.DialogInterface;

/**
 * Dismiss listener that forwards the closed dialog to a static PlayView helper.
 */
final class PlayViewForceAppDismissListener implements DialogInterface.OnDismissListener {
    private final PlayView playView;

    PlayViewForceAppDismissListener(PlayView playView) {
        this.playView = playView;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        PlayView._lambda$showForceAppDialog$1(this.playView, dialogInterface);
    }
}
