/*
 * Click listener bound to one PlayView.NetworkChangeReceiver. Each click is passed, with the
 * clicked view, to NetworkChangeReceiver._lambda$onReceive$1 on that receiver, and the listener
 * keeps nothing else.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

/**
 * Click listener that hands the captured NetworkChangeReceiver to a second static helper on the
 * receiver.
 */
final class PlayViewNetworkChangeCancelListener implements View.OnClickListener {
    private final PlayView.NetworkChangeReceiver receiver;

    PlayViewNetworkChangeCancelListener(PlayView.NetworkChangeReceiver networkChangeReceiver) {
        this.receiver = networkChangeReceiver;
    }

    @Override
    public void onClick(View view) {
        PlayView.NetworkChangeReceiver._lambda$onReceive$1(this.receiver, view);
    }
}
