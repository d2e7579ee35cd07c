/*
 * Click listener that sends each click to PlayView._lambda$showForceAppDialog$0, along with the
 * PlayView and the WaquAdvertisement given at construction.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

/**
 * Click listener that forwards to a static PlayView helper, passing the view and the advertisement
 * captured at construction.
 */
final class PlayViewForceAppConfirmListener implements View.OnClickListener {
    private final PlayView playView;
    /**
     * Final, so every click of this listener is reported against the same advertisement instance,
     * even if the view later shows another one.
     */
    private final WaquAdvertisement advertisement;

    PlayViewForceAppConfirmListener(PlayView playView, WaquAdvertisement waquAdvertisement) {
        this.playView = playView;
        this.advertisement = waquAdvertisement;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$showForceAppDialog$0(this.playView, this.advertisement, view);
    }
}
