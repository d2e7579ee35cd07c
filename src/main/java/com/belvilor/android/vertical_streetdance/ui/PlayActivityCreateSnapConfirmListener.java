/*
 * Click listener bound to one PlayActivity that forwards each click, with the view, to
 * PlayActivity's static _lambda$showCreateSnapDialog$0.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

/**
 * A click listener that forwards to PlayActivity's first create-snap dialog handler, bound to one
 * activity.
 */
final class PlayActivityCreateSnapConfirmListener implements View.OnClickListener {
    private final PlayActivity activity;

    private PlayActivityCreateSnapConfirmListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    /**
     * Each call returns a new listener for the given activity.
     */
    public static View.OnClickListener create(PlayActivity playActivity) {
        return new PlayActivityCreateSnapConfirmListener(playActivity);
    }

    @Override
    public void onClick(View view) {
        PlayActivity._lambda$showCreateSnapDialog$0(this.activity, view);
    }
}
