/*
 * Backs each VideoView with a Robolectric MediaPlayer that is made anew for every path or URI. The
 * state is three fields: player; prepared, set by its prepared callback; and playing, the wanted
 * state, which start sets and pause, completion and release clear. Calls that need the player are
 * forwarded only once it is prepared, and until then the queries answer as an unprepared VideoView
 * does.
 */
package com.belvilor.android.vertical_streetdance.start;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

import java.io.IOException;

/**
 * A VideoView that plays, as on a device, where Robolectric's only records the calls: the video it is given opens in
 * a MediaPlayer (Robolectric's, as AppHost sets it up: prepared a moment later, its position moving with the main
 * looper's clock, completed at its end). The view's listeners hear the player; start() before it is prepared plays
 * it once prepared, as VideoView's target state does.
 */
@Implements(VideoView.class)
public class PlayingVideoView extends ShadowVideoView {
    @RealObject
    private VideoView view;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(Uri.parse(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(uri);
    }

    private void open(Uri uri) {
        // Releasing first resets prepared and playing, so a start() made before this path does not
        // carry over to the new player.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (getOnPreparedListener() != null) getOnPreparedListener().onPrepared(mp);
            // A start() made before preparation takes effect here, after the app's own prepared
            // listener has run.
            if (playing) mp.start();
        });
        player.setOnCompletionListener(mp -> {
            // Completion clears playing, so isPlaying turns false and nothing restarts the player.
            playing = false;
            if (getOnCompletionListener() != null) getOnCompletionListener().onCompletion(mp);
        });
        // Errors go to the app's listener; with none set the callback returns false, meaning
        // unhandled.
        player.setOnErrorListener((mp, what, extra) -> getOnErrorListener() != null && getOnErrorListener().onError(mp, what, extra));
        try {
            player.setDataSource(view.getContext(), uri);
            player.prepareAsync();
        } catch (IOException e) {
            // A data source that fails is reported as an IO error, and prepared stays false, so
            // the player never starts.
            if (getOnErrorListener() != null) getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        playing = true;
        // Before preparation only the wish is recorded; the prepared callback starts the player.
        if (prepared) player.start();
    }

    @Implementation
    @Override
    protected void pause() {
        super.pause();
        playing = false;
        if (prepared && player.isPlaying()) player.pause();
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        release();
    }

    private void release() {
        if (player != null) player.release();
        player = null;
        prepared = false;
        playing = false;
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        super.seekTo(msec);
        if (prepared) player.seekTo(msec);
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        // Until prepared the position reads 0 and the duration -1.
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Implementation
    @Override
    protected int getDuration() {
        return prepared ? player.getDuration() : -1;
    }
}
