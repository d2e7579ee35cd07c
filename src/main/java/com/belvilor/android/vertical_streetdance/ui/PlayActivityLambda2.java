package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

/**
 * A click listener that forwards to PlayActivity's first create-snap dialog handler, bound to one
 * activity.
 */
final class PlayActivityLambda2 implements View.OnClickListener {
    private final PlayActivity activity;

    private PlayActivityLambda2(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    public static View.OnClickListener lambdaFactory$(PlayActivity playActivity) {
        return new PlayActivityLambda2(playActivity);
    }

    @Override
    public void onClick(View view) {
        PlayActivity._lambda$showCreateSnapDialog$0(this.activity, view);
    }
}
