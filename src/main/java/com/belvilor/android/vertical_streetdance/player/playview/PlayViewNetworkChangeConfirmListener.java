/*
 * Click listener bound to one PlayView.NetworkChangeReceiver. Each click is passed, with the
 * clicked view, to NetworkChangeReceiver._lambda$onReceive$0, and the receiver reference never
 * changes after construction.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.view.View;

/**
 * Click listener bound to one NetworkChangeReceiver instance; the click is forwarded to a static
 * helper on that receiver.
 */
final class PlayViewNetworkChangeConfirmListener implements View.OnClickListener {
    private final PlayView.NetworkChangeReceiver receiver;

    PlayViewNetworkChangeConfirmListener(PlayView.NetworkChangeReceiver networkChangeReceiver) {
        this.receiver = networkChangeReceiver;
    }

    @Override
    public void onClick(View view) {
        PlayView.NetworkChangeReceiver._lambda$onReceive$0(this.receiver, view);
    }
}
