package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

import com.belvilor.android.framework.store.model.Video;

/**
 * A second click listener for the last-watched video view. Like the first, it keeps the activity
 * and the Video fixed when created.
 */
final class PlayListDetailActivityLambda3 implements View.OnClickListener {
    private final PlayListDetailActivity activity;
    private final Video video;

    private PlayListDetailActivityLambda3(PlayListDetailActivity playListDetailActivity, Video video) {
        this.activity = playListDetailActivity;
        this.video = video;
    }

    public static View.OnClickListener lambdaFactory$(PlayListDetailActivity playListDetailActivity, Video video) {
        return new PlayListDetailActivityLambda3(playListDetailActivity, video);
    }

    @Override
    public void onClick(View view) {
        PlayListDetailActivity._lambda$showLastWatchVideoView$2(this.activity, this.video, view);
    }
}
