/*
 * Runnable that holds one PlayListDetailActivity and, when run, passes it to the static
 * _lambda$showLastWatchVideoView$3.
 */
package com.belvilor.android.vertical_streetdance.ui;

/**
 * A Runnable that calls a last-watched-view step on the activity captured when it was created.
 */
final class PlayListDetailActivityLastWatchHideTask implements Runnable {
    private final PlayListDetailActivity activity;

    private PlayListDetailActivityLastWatchHideTask(PlayListDetailActivity playListDetailActivity) {
        this.activity = playListDetailActivity;
    }

    /**
     * Each call returns a new task bound to the given activity.
     */
    public static Runnable create(PlayListDetailActivity playListDetailActivity) {
        return new PlayListDetailActivityLastWatchHideTask(playListDetailActivity);
    }

    @Override
    public void run() {
        PlayListDetailActivity._lambda$showLastWatchVideoView$3(this.activity);
    }
}
