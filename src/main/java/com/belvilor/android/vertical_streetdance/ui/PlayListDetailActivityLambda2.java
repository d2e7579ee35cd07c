package com.belvilor.android.vertical_streetdance.ui;

import android.view.View;

import com.belvilor.android.framework.store.model.Video;

/**
 * A click listener for the last-watched video view. It keeps the activity and the Video fixed at
 * creation, and the handler receives both.
 */
final class PlayListDetailActivityLambda2 implements View.OnClickListener {
    private final PlayListDetailActivity activity;
    private final Video video;

    private PlayListDetailActivityLambda2(PlayListDetailActivity playListDetailActivity, Video video) {
        this.activity = playListDetailActivity;
        this.video = video;
    }

    public static View.OnClickListener lambdaFactory$(PlayListDetailActivity playListDetailActivity, Video video) {
        return new PlayListDetailActivityLambda2(playListDetailActivity, video);
    }

    @Override
    public void onClick(View view) {
        PlayListDetailActivity._lambda$showLastWatchVideoView$1(this.activity, this.video, view);
    }
}
