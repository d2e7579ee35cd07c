/*
 * Click listener that holds a PlayListDetailActivity and a Video and passes both, with the clicked
 * view, to the static _lambda$showLastWatchVideoView$2.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

import com.belvilor.android.framework.store.model.Video;

/**
 * A second click listener for the last-watched video view. Like the first, it keeps the activity
 * and the Video fixed when created.
 */
final class PlayListDetailActivityLastWatchListener implements View.OnClickListener {
    private final PlayListDetailActivity activity;
    /**
     * Fixed at creation, so a click acts on this Video even if the view has been given another one
     * since.
     */
    private final Video video;

    private PlayListDetailActivityLastWatchListener(PlayListDetailActivity playListDetailActivity, Video video) {
        this.activity = playListDetailActivity;
        this.video = video;
    }

    public static View.OnClickListener create(PlayListDetailActivity playListDetailActivity, Video video) {
        return new PlayListDetailActivityLastWatchListener(playListDetailActivity, video);
    }

    @Override
    public void onClick(View view) {
        PlayListDetailActivity._lambda$showLastWatchVideoView$2(this.activity, this.video, view);
    }
}
