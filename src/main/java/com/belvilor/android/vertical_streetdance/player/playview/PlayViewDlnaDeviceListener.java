/*
 * Adapts the DLNA helper's device-choice callback to PlayView. Each chooseDevice call opens the
 * DLNA controller on the PlayView given at construction, and the listener keeps no other state.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;

/**
 * Device-choice callback that opens the DLNA controller on the captured PlayView.
 */
final class PlayViewDlnaDeviceListener implements DlnaHelper.DlnaChooseDeviceListener {
    private final PlayView playView;

    PlayViewDlnaDeviceListener(PlayView playView) {
        this.playView = playView;
    }

    @Override
    public void chooseDevice() {
        playView.showDlnaController();
    }
}
