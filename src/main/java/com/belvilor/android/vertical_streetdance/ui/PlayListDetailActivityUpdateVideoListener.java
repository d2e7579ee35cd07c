/*
 * Dialog button listener bound to one PlayListDetailActivity that forwards each click to the
 * static _lambda$showUpdateVideoDialog$4.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.DialogInterface;

/**
 * A dialog button listener for the update-video dialog. It passes the dialog and the clicked
 * button index through unchanged.
 */
final class PlayListDetailActivityUpdateVideoListener implements DialogInterface.OnClickListener {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivityUpdateVideoListener(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    public static DialogInterface.OnClickListener create(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivityUpdateVideoListener(playListDetailActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index, for example DialogInterface.BUTTON_POSITIVE, reaches the
        // handler unchanged.
        PlayListDetailActivity._lambda$showUpdateVideoDialog$4(this.activity, dialogInterface, i);
    }
}
