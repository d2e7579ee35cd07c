package com.belvilor.android.vertical_streetdance.ui;

/**
 * A Runnable that calls a last-watched-view step on the activity captured when it was created.
 */
final class PlayListDetailActivityLambda4 implements Runnable {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivityLambda4(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    public static Runnable lambdaFactory$(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivityLambda4(playListDetailActivity);
    }

    @Override
    public void run() {
        PlayListDetailActivity._lambda$showLastWatchVideoView$3(this.activity);
    }
}
