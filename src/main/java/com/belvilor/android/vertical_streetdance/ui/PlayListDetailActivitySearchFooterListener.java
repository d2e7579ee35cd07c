/*
 * Click listener bound to one PlayListDetailActivity that forwards each click, with the view, to
 * the static _lambda$addSearchFooterView$0.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

/**
 * A click listener for the search footer view. It forwards the click together with the activity it
 * was built for.
 */
final class PlayListDetailActivitySearchFooterListener implements View.OnClickListener {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivitySearchFooterListener(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    /**
     * Each call returns a new listener for the given activity.
     */
    public static View.OnClickListener create(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivitySearchFooterListener(playListDetailActivity);
    }

    @Override
    public void onClick(View view) {
        PlayListDetailActivity._lambda$addSearchFooterView$0(this.activity, view);
    }
}
