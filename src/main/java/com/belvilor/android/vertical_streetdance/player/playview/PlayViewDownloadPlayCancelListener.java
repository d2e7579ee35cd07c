/*
 * Click listener that passes each click, with the clicked view, to
 * PlayView._lambda$showDownloadPlayDialog$9 on the PlayView fixed at construction. It keeps no
 * state besides that reference.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

/**
 * Click listener that forwards to a static PlayView helper with the captured view.
 */
final class PlayViewDownloadPlayCancelListener implements View.OnClickListener {
    private final PlayView playView;

    PlayViewDownloadPlayCancelListener(PlayView playView) {
        this.playView = playView;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$showDownloadPlayDialog$9(this.playView, view);
    }
}
