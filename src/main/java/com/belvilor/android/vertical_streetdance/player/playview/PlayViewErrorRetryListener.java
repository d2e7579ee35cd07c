/*
 * Click listener that sends each click to PlayView._lambda$showErrorDialog$6, along with the
 * PlayView and boolean fixed at construction. The flag is never changed, so every click from one
 * instance carries the same value.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

/**
 * Click listener that forwards the captured PlayView and flag to a static PlayView helper.
 */
final class PlayViewErrorRetryListener implements View.OnClickListener {
    private final PlayView playView;
    private final boolean flag;

    PlayViewErrorRetryListener(PlayView playView, boolean flag) {
        this.playView = playView;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$showErrorDialog$6(this.playView, this.flag, view);
    }
}
