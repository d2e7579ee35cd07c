/*
 * Declares a media player that loads either a stream by URL through startBuffer or a local file
 * through playNative, then supports starting, pausing, seeking, stopping and state queries. Its
 * events reach listeners as MediaPlayerWrapper objects, so handlers can read the duration or
 * change the speed through that wrapper.
 */
package com.belvilor.android.vertical_streetdance.player;

import java.io.File;

public interface WqMediaPlayer {

    public interface OnInfoListener {

        public boolean onInfo(MediaPlayerWrapper mp, int what, int extra);
    }

    public interface OnErrorListener {

        public boolean onError(MediaPlayerWrapper mp, int what, int extra);
    }

    public interface OnCompletionListener {

        public void onCompletion(MediaPlayerWrapper mp);
    }

    /**
     * The buffering percent arrives as a String, not a number, so a handler must parse it before
     * doing arithmetic with it.
     */
    public interface OnBufferingUpdateListener {

        public void onBufferingUpdate(MediaPlayerWrapper mp, String percent);
    }

    public interface OnPreparedListener {

        public void onPrepared(MediaPlayerWrapper mp);
    }

    public void destroy();

    public void startBuffer(String url);

    public void playNative(File file);

    public void start();

    public void pause();

    public void seekToNewPos(long msec);

    public void registerOnPreparedListener(OnPreparedListener opl);

    public void registerOnBufferingUpdateListener(OnBufferingUpdateListener ouul);

    public void registerOnCompletionListener(OnCompletionListener ocl);

    public void registerOnErrorListener(OnErrorListener oel);

    public void registerOnInfoListener(OnInfoListener oil);

    public void setSeekWhenPrepared(long msec);

    public void stopPlayback();

    public boolean isPlaying();

    public boolean isBuffering();

    public long getDuration();

    public long getCurrentPosition();

    public void toggleMediaControlsVisiblity();
}
