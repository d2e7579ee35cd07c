/*
 * Hosts an IjkVideoView and its MediaController, both taken from an inflated layout, and forwards
 * playback, sizing and controller-visibility calls to them. Player and controller callbacks arrive
 * here and are relayed to the inherited listener fields. The raw IMediaPlayer is wrapped in a
 * MediaPlayerWrapper that is reused for as long as the same player instance keeps reporting. A
 * buffering flag is set and cleared by info events, and it is reset on a new source, on stop and
 * on error. A seek position queued before a source is loaded is issued right after setVideoPath
 * and then cleared, while looping is applied when the player reports prepared.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.MediaPlayerWrapper;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;
import tv.danmaku.ijk.media.widget.MediaController;

public class WqIjkPlayerView extends BaseWqPlayerView implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        MediaController.OnShownListener, MediaController.OnHiddenListener,
        MediaController.OnSeekChangeListener, MediaController.OnPauseStartClickListener,
        IMediaPlayer.OnBufferingUpdateListener {

    private MediaController mPlayController;
    private RelativeLayout mIjkViewBg;
    public IjkVideoView mVideoView;
    /**
     * Read only in onPrepared, so a change takes effect the next time a player becomes prepared.
     */
    private boolean isLooping;
    /**
     * Zero means no seek is pending, so a seek to position zero cannot be queued this way.
     */
    private long mSeekWhenPrepared;
    private boolean mIsBuffering;
    /**
     * The player the current wrapper was built around, compared by identity in
     * checkMediaPlayerWrapper.
     */
    private IMediaPlayer mWrappedPlayer;

    public WqIjkPlayerView(Context context) {
        super(context);
        inflate();
    }

    public WqIjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WqIjkPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    /**
     * All three constructors call this, so a subclass override runs before that subclass's own
     * field initializers.
     */
    protected void inflate() {
        inflate(getContext(), R.layout.include_wq_ijk_play_view, this);
        initView();
    }

    protected void initView() {
        mIjkViewBg = (RelativeLayout) findViewById(R.id.rl_ijkview);
        mVideoView = (IjkVideoView) findViewById(R.id.video_view_ijk);
        mPlayController = (MediaController) findViewById(R.id.ijk_video_controller);
        // Attaching the controller lets the video view drive it, and the controller is set up only
        // after this.
        mVideoView.setMediaController(mPlayController);
        initControllerView();

        // Loading the native libraries has to come before native_profileBegin, which is a native
        // call; destroy ends the profiling session.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        setListeners();
    }

    private void setListeners() {
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
        mPlayController.setOnShownListener(this);
        mPlayController.setOnHiddenListener(this);
        mPlayController.setOnSeekChangeListener(this);
        mPlayController.setOnPauseStartClickListener(this);
    }


    public void setLooping(boolean loop) {
        isLooping = loop;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight, int playMode) {
        super.setVideoSize(videoWidth, videoHeight, playMode);
        // If either dimension is zero, the inner views keep their earlier sizes, but the base
        // class still receives the call.
        if (videoWidth != 0 && videoHeight != 0) {
            mIjkViewBg.getLayoutParams().width = videoWidth;
            mIjkViewBg.getLayoutParams().height = videoHeight;
            mVideoView.getLayoutParams().width = videoWidth;
            mVideoView.getLayoutParams().height = videoHeight;
        }
    }

    @Override
    public void setBackgroundSize(int width, int height) {
        // This view must already have layout params, such as from being attached to a parent, or
        // this call throws.
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        mPlayController.getLayoutParams().width = width;
        mPlayController.getLayoutParams().height = height;
    }

    @Override
    public String getPlayType() {
        return "ijkplay";
    }

    @Override
    public boolean isPaused() {
        return mVideoView.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    public long getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    public void setSeekWhenPrepared(long time) {
        mSeekWhenPrepared = time;
    }

    @Override
    public void seekToNewPos(long pos) {
        mVideoView.seekTo(pos);
    }

    @Override
    public void toggleMediaControlsVisiblity() {
        mVideoView.toggleMediaControlsVisiblity();
    }

    @Override
    public void stopPlayback() {
        // The flag is cleared before stopping, so isBuffering reports false even if no
        // buffering-end event follows.
        mIsBuffering = false;
        mVideoView.stopPlayback();
    }

    @Override
    public void start() {
        mVideoView.start();
    }

    @Override
    public void pause() {
        mVideoView.pause();
    }

    @Override
    public boolean isBuffering() {
        // Buffering is tracked from the player's buffering start and end info events.
        return mIsBuffering;
    }

    @Override
    public void destroy() {
        IjkMediaPlayer.native_profileEnd();
    }

    public IjkVideoView getVideoView() {
        return mVideoView;
    }

    /**
     * The wrapper is created from the first player seen and recreated whenever a different
     * player instance is reported.
     */
    private void checkMediaPlayerWrapper(IMediaPlayer iMediaPlayer) {
        // Example: player A reports prepared and a wrapper is built around A; later info events
        // from A reuse that wrapper; an event from a new instance B replaces it and records B.
        if (mMediaPlayerWrapper == null || mWrappedPlayer != iMediaPlayer) {
            mMediaPlayerWrapper = new MediaPlayerWrapper(iMediaPlayer);
            mWrappedPlayer = iMediaPlayer;
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        // The buffering flag is updated even when no listener is registered; in that case the
        // method returns false.
        boolean isProcessed = false;
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mIsBuffering = true;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mIsBuffering = false;
        }
        if (mOnInfoListener != null) {
            checkMediaPlayerWrapper(iMediaPlayer);
            isProcessed = mOnInfoListener.onInfo(mMediaPlayerWrapper, what, extra);
        }
        return isProcessed;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
        if (mOnBuffUpdateListener != null) {
            checkMediaPlayerWrapper(iMediaPlayer);
            // The percent is not passed on; the listener always receives the same fixed loading
            // label.
            mOnBuffUpdateListener.onBufferingUpdate(mMediaPlayerWrapper, "加载...");
        }
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Looping is set on every prepare, before the listener runs, so the listener sees the
        // player already configured.
        iMediaPlayer.setLooping(isLooping);
        if (mOnPreparedListener != null) {
            checkMediaPlayerWrapper(iMediaPlayer);
            mOnPreparedListener.onPrepared(mMediaPlayerWrapper);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (mOnCompletionListener != null) {
            checkMediaPlayerWrapper(iMediaPlayer);
            mOnCompletionListener.onCompletion(mMediaPlayerWrapper);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        boolean hasError = false;
        // An error ends any buffering state, because no buffering-end event is relied on
        // afterward.
        mIsBuffering = false;
        if (mOnErrorListener != null) {
            checkMediaPlayerWrapper(iMediaPlayer);
            // The listener's return value is passed back to the player unchanged; with no
            // listener, the method returns false.
            hasError = mOnErrorListener.onError(mMediaPlayerWrapper, what, extra);
        }
        return hasError;
    }

    @Override
    public void setFileName(String title) {
        // Each controller pass-through skips the call quietly when no controller was found.
        if (mPlayController != null) {
            mPlayController.setFileName(title);
        }
    }

    @Override
    public void show() {
        if (mPlayController != null) {
            mPlayController.show();
        }
    }

    @Override
    public void hide() {
        if (mPlayController != null) {
            mPlayController.hide();
        }
    }

    @Override
    public void setAlongShow(boolean isAlongShow) {
        if (mPlayController != null) {
            mPlayController.setAlongShow(isAlongShow);
        }
    }

    @Override
    public SeekBar getSeekBar() {
        // mPlayController is assigned in initView during construction, so this depends on the
        // layout supplying the controller.
        return mPlayController.getSeekBar();
    }

    @Override
    public ImageButton getPauseButton() {
        return mPlayController.getPauseButton();
    }

    @Override
    public void onShown() {
        // Controller events are relayed only when the matching listener is set; otherwise they are
        // dropped.
        if (onShownListener != null) {
            onShownListener.onShown();
        }
    }

    @Override
    public void onHidden() {
        if (onHiddenListener != null) {
            onHiddenListener.onHidden();
        }
    }

    @Override
    public void onPauseStartClick() {
        if (onPauseStartClickListener != null) {
            onPauseStartClickListener.onPauseStartClick();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Seek-bar tracking events pass through unchanged to one shared seek listener.
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (onSeekChangeListener != null) {
            onSeekChangeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void playNative(File video) {
        // A null file does nothing at all, and any pending seek is kept for a later call.
        if (video != null) {
            mIsBuffering = false;
            mVideoView.setVideoPath(video.getPath());
            // Example: after setSeekWhenPrepared(30000), this issues seekTo(30000) right after the
            // path is set and resets the field to 0, so the next source starts with no seek.
            if (mSeekWhenPrepared != 0l) {
                mVideoView.seekTo(mSeekWhenPrepared);
                mSeekWhenPrepared = 0l;
            }
        }
    }

    @Override
    public void startBuffer(String url) {
        // The probe size is read from preferences on every call, with a default of 51200 when
        // nothing is stored.
        long probeSize = PrefsUtil.getCommonLongPrefs("sp_play_probesize", 51200L);
        // A stored value of zero skips setProbesize, so the video view keeps whatever probe size
        // it already had.
        if (probeSize != 0) {
            mVideoView.setProbesize(probeSize);
        }
        mIsBuffering = false;
        mVideoView.setVideoPath(url);
        // The queued seek is handled the same way as in playNative: it runs once and is then
        // cleared.
        if (mSeekWhenPrepared != 0l) {
            mVideoView.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0l;
        }
    }

}
