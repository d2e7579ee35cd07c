/*
 * Click listener that sends each click to PlayView._lambda$startDownloadPlay$3, along with the
 * PlayView and the CommonDialog captured at construction. The helper therefore receives the same
 * dialog instance the listener was made with, whichever view was clicked.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener holding a PlayView and CommonDialog, forwarded together to another static
 * PlayView helper.
 */
final class PlayViewMobilePlayCancelListener implements View.OnClickListener {
    private final PlayView playView;
    private final CommonDialog dialog;

    PlayViewMobilePlayCancelListener(PlayView playView, CommonDialog commonDialog) {
        this.playView = playView;
        this.dialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$startDownloadPlay$3(this.playView, this.dialog, view);
    }
}
