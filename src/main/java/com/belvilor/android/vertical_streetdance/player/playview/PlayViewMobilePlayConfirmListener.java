/*
 * Click listener that sends each click to PlayView._lambda$startDownloadPlay$2, along with the
 * PlayView and CommonDialog captured at construction. Both references are final, so one listener
 * stays bound to one dialog for its lifetime.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;

/**
 * Click listener that passes the captured PlayView and CommonDialog to a static PlayView helper.
 */
final class PlayViewMobilePlayConfirmListener implements View.OnClickListener {
    private final PlayView playView;
    private final CommonDialog dialog;

    PlayViewMobilePlayConfirmListener(PlayView playView, CommonDialog commonDialog) {
        this.playView = playView;
        this.dialog = commonDialog;
    }

    @Override
    public void onClick(View view) {
        PlayView._lambda$startDownloadPlay$2(this.playView, this.dialog, view);
    }
}
