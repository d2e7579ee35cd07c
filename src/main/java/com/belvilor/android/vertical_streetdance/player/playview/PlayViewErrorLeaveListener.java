/*
 * Click listener that sends each click to PlayView._lambda$showErrorDialog$7, along with the
 * PlayView and boolean fixed at construction. The flag goes through unchanged, so one instance
 * always reports the same value.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

/**
 * Click listener that passes the captured PlayView and flag to a second static PlayView helper.
 */
final class PlayViewErrorLeaveListener implements View.OnClickListener {
    private final PlayView playView;
    private final boolean flag;

    PlayViewErrorLeaveListener(PlayView playView, boolean flag) {
        this.playView = playView;
        this.flag = flag;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$showErrorDialog$7(this.playView, this.flag, view);
    }
}
