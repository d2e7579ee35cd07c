/*
 * Wraps an IMediaPlayer so callers can set speed and read duration without null checks: once
 * release() clears the reference, speed changes are ignored and getDuration returns -1. release()
 * calls nothing on the player itself.
 */
package com.belvilor.android.vertical_streetdance.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerWrapper {

    public IMediaPlayer mIjkMediaPlayer;

    public MediaPlayerWrapper(IMediaPlayer ijkMediaPlayer) {
        mIjkMediaPlayer = ijkMediaPlayer;
    }

    public void setPlaybackSpeed(float speed) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSpeed(speed);
        }
    }

    public long getDuration() {
        return mIjkMediaPlayer != null ? mIjkMediaPlayer.getDuration() : -1;
    }

    public void release() {
        mIjkMediaPlayer = null;
    }
}
