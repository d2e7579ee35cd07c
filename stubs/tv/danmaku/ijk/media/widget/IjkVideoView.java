// Stand-in for ijkplayer's video view: a FrameLayout holding a SurfaceView (render type 1) or a TextureView
// (render type 2) and playing through the stand-in IjkMediaPlayer, with the usual video-view states.
// The demuxer and layout options (live mode, buffer size, probe size, aspect ratio) are accepted and ignored.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkVideoView extends FrameLayout {

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private Uri mUri;
    private IjkMediaPlayer mPlayer;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private long mSeekWhenPrepared;
    private int mBufferPercentage;
    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private MediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    public IjkVideoView(Context context) {
        super(context);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderView();
    }

    /** 1 draws on a SurfaceView, 2 on a TextureView. */
    public int getCurrentRenderType() {
        // Always 1 in this stub, so initRenderView only ever builds the SurfaceView and the
        // TextureView branch never runs; ijkplayer's video view can draw on either, chosen with
        // setRender.
        return 1;
    }

    private void initRenderView() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (getCurrentRenderType() == 2) {
            TextureView textureView = new TextureView(getContext());
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    mSurface = new Surface(texture);
                    attachDisplay();
                }

                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    mSurface = null;
                    attachDisplay();
                    return true;
                }

                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
            addView(textureView, lp);
        } else {
            SurfaceView surfaceView = new SurfaceView(getContext());
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                public void surfaceCreated(SurfaceHolder holder) {
                    mSurfaceHolder = holder;
                    attachDisplay();
                }

                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                public void surfaceDestroyed(SurfaceHolder holder) {
                    mSurfaceHolder = null;
                    attachDisplay();
                }
            });
            addView(surfaceView, lp);
        }
    }

    private void attachDisplay() {
        if (mPlayer != null) {
            if (getCurrentRenderType() == 2) {
                mPlayer.setSurface(mSurface);
            } else {
                mPlayer.setDisplay(mSurfaceHolder);
            }
        }
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (mUri == null) {
            return;
        }
        release();
        mBufferPercentage = 0;
        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(mp -> {
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            // ijk starts on prepared unless told to pause; the first frame is then reported as rendered.
            if (mTargetState != STATE_PAUSED) {
                start();
                if (mOnInfoListener != null) {
                    // Sent straight after start(), before any frame is drawn; ijkplayer sends
                    // MEDIA_INFO_VIDEO_RENDERING_START only once the first video frame has
                    // actually been rendered.
                    mOnInfoListener.onInfo(mp, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
        mPlayer.setOnCompletionListener(mp -> {
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            mBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        });
        mPlayer.setOnSeekCompleteListener(mp -> {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        });
        attachDisplay();
        try {
            mPlayer.setDataSource(getContext(), mUri);
            mPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mCurrentState = STATE_IDLE;
        }
    }

    private boolean isInPlaybackState() {
        return mPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mPlayer.isPlaying()) {
            mPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        release();
        mTargetState = STATE_IDLE;
        if (mMediaController != null) {
            mMediaController.hide();
        }
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    public long getDuration() {
        return isInPlaybackState() ? mPlayer.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mPlayer.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return mPlayer != null ? mBufferPercentage : 0;
    }

    public void setMediaController(MediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (controller != null) {
            controller.setVideoView(this);
        }
    }

    public void toggleMediaControlsVisiblity() {
        if (mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState()) {
            toggleMediaControlsVisiblity();
        }
        return super.onTouchEvent(ev);
    }

    public void enablePlayLive(boolean live) {
    }

    public void setBufferSize(int size) {
    }

    public void setProbesize(long size) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        mOnSeekCompleteListener = l;
    }
}
