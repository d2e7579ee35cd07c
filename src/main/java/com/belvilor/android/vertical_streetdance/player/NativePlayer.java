/*
 * Declares the playback operations a native player exposes: starting a Video, pausing, resuming,
 * stopping, continuing, seeking, reporting duration and position, resizing, toggling its controls,
 * and returning the PlayView it draws into.
 */
package com.belvilor.android.vertical_streetdance.player;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;

public interface NativePlayer {

    public void destroy();

    public void startPlay(Video video);

    public PlayView getPlayView();

    public void continuePlay();

    public void pause();

    public void stop();

    public void resume();

    public boolean isPlaying();

    public long getDuration();

    public long getCurrentPosition();

    public void seekToNewPos(long pos);

    public void reInit();

    public void setSeekWhenPrepared(long currentPosition);

    public void toggleMediaControlsVisiblity();

    public void setBackgroundSize(int v, int h);

    public void setVideoSize(int v, int h);
}
