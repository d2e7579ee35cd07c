package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

/**
 * A click listener that forwards to PlayActivity's second create-snap dialog handler, bound to one
 * activity.
 */
final class PlayActivityLambda3 implements View.OnClickListener {
    private final PlayActivity activity;

    private PlayActivityLambda3(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    public static View.OnClickListener lambdaFactory$(PlayActivity playActivity) {
        return new PlayActivityLambda3(playActivity);
    }

    @Override
    public void onClick(View view) {
        PlayActivity._lambda$showCreateSnapDialog$1(this.activity, view);
    }
}
