// Stand-in for ijkplayer's media controller: an overlay built in code with a title, a pause/play button (the app's
// own, mediacontroller_play_pause, where its layout has one in the controls), a seek bar (0..1000) and the times;
// it hides itself after a timeout unless set to stay shown.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class MediaController extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;

    private final TextView mFileName;
    private ImageButton mPauseButton;
    private final SeekBar mSeekBar;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private IjkVideoView mVideoView;
    private boolean mShowing;
    private boolean mAlongShow;
    private boolean mDragging;
    private OnShownListener mOnShownListener;
    private OnHiddenListener mOnHiddenListener;
    private OnSeekChangeListener mOnSeekChangeListener;
    private OnPauseStartClickListener mOnPauseStartClickListener;

    private final Runnable mFadeOut = this::hide;
    private final Runnable mShowProgress = new Runnable() {
        public void run() {
            long pos = setProgress();
            if (mShowing) {
                postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public interface OnPauseStartClickListener {
        void onPauseStartClick();
    }

    public interface OnSeekChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFileName = new TextView(context);
        addView(mFileName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPauseButton = new ImageButton(context);
        mPauseButton.setOnClickListener(this::onPauseStartClick);
        mCurrentTime = new TextView(context);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                mDragging = true;
                show(0);
                removeCallbacks(mShowProgress);
                if (mOnSeekChangeListener != null) {
                    mOnSeekChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mVideoView != null) {
                    long pos = mVideoView.getDuration() * progress / 1000L;
                    mVideoView.seekTo(pos);
                    mCurrentTime.setText(formatTime(pos));
                }
                if (mOnSeekChangeListener != null) {
                    mOnSeekChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mDragging = false;
                show();
                if (mOnSeekChangeListener != null) {
                    mOnSeekChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        mEndTime = new TextView(context);
        bar.addView(mPauseButton);
        bar.addView(mCurrentTime);
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mEndTime);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setVisibility(GONE);
    }

    private void onPauseStartClick(View v) {
        if (mOnPauseStartClickListener != null) {   // told first: it reads the state before the toggle
            mOnPauseStartClickListener.onPauseStartClick();
        }
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mVideoView.start();
            }
        }
        updatePausePlay();
        show();
    }

    void setVideoView(IjkVideoView videoView) {
        mVideoView = videoView;
        updatePausePlay();
    }

    private long setProgress() {
        if (mVideoView == null || mDragging) {
            return 0;
        }
        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (duration > 0) {
            mSeekBar.setProgress((int) (1000L * position / duration));
        }
        mSeekBar.setSecondaryProgress(mVideoView.getBufferPercentage() * 10);
        mCurrentTime.setText(formatTime(position));
        mEndTime.setText(formatTime(Math.max(duration, 0)));
        updatePausePlay();
        return position;
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void updatePausePlay() {
        boolean playing = mVideoView != null && mVideoView.isPlaying();
        if (mPauseButton.getId() == NO_ID) {
            mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        } else {
            mPauseButton.setImageLevel(playing ? 0 : 1);   // the app's level list: 0 pause, 1 play
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the controls; they hide after timeout ms, never when timeout is 0 or they are set to stay. */
    public void show(int timeout) {
        // the app's own play/pause button, once its layout puts one in the controls, takes the place of ours
        ImageButton own = findViewById(getResources().getIdentifier("mediacontroller_play_pause", "id", getContext().getPackageName()));
        if (own != null && own != mPauseButton) {
            mPauseButton.setVisibility(GONE);
            mPauseButton = own;
            own.setOnClickListener(this::onPauseStartClick);
            updatePausePlay();
        }
        if (!mShowing) {
            mShowing = true;
            setVisibility(VISIBLE);
            if (mOnShownListener != null) {
                mOnShownListener.onShown();
            }
        }
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        if (timeout != 0 && !mAlongShow) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        if (mShowing) {
            mShowing = false;
            removeCallbacks(mShowProgress);
            removeCallbacks(mFadeOut);
            setVisibility(GONE);
            if (mOnHiddenListener != null) {
                mOnHiddenListener.onHidden();
            }
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** true shows the controls and keeps them until hide() is called; false lets shown ones fade out. */
    public void setAlongShow(boolean alongShow) {
        mAlongShow = alongShow;
        if (alongShow) {
            show(0);
        } else if (mShowing) {
            show();
        }
    }

    public void setFileName(String name) {
        mFileName.setText(name);
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public ImageButton getPauseButton() {
        return mPauseButton;
    }

    public void setOnShownListener(OnShownListener l) {
        mOnShownListener = l;
    }

    public void setOnHiddenListener(OnHiddenListener l) {
        mOnHiddenListener = l;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener l) {
        mOnSeekChangeListener = l;
    }

    public void setOnPauseStartClickListener(OnPauseStartClickListener l) {
        mOnPauseStartClickListener = l;
    }
}
