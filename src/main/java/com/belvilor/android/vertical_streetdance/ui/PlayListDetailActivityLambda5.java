package com.belvilor.android.vertical_streetdance.ui;

import android.content.DialogInterface;

/**
 * A dialog button listener for the update-video dialog. It passes the dialog and the clicked
 * button index through unchanged.
 */
final class PlayListDetailActivityLambda5 implements DialogInterface.OnClickListener {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivityLambda5(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    public static DialogInterface.OnClickListener lambdaFactory$(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivityLambda5(playListDetailActivity);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        PlayListDetailActivity._lambda$showUpdateVideoDialog$4(this.activity, dialogInterface, i);
    }
}
