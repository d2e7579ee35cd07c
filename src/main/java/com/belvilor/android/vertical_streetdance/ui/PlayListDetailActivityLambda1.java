package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

/**
 * A click listener for the search footer view. It forwards the click together with the activity it
 * was built for.
 */
final class PlayListDetailActivityLambda1 implements View.OnClickListener {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivityLambda1(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    public static View.OnClickListener lambdaFactory$(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivityLambda1(playListDetailActivity);
    }

    @Override
    public void onClick(View view) {
        PlayListDetailActivity._lambda$addSearchFooterView$0(this.activity, view);
    }
}
