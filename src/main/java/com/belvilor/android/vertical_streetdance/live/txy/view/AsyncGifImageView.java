/*
 * Plays a GIF fetched through GifDownloader in place of a placeholder drawable, a fixed number of
 * times, and tells a GifDisplayListener when playback starts and ends. start shows the loading
 * drawable and queues the download; once the file decodes, setDrawableRunnable is posted, which
 * installs the drawable and calls reset to begin playback. onAnimationCompleted acts on the final
 * loop: a single-play GIF reports onStop through mHandler 1.5 s later, while multi-loop GIFs
 * report at once. stop cancels the pending report and detaches the listener, and the view's
 * context must be an AvLiveActivity.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_streetdance.live.helper.GifDownloader;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

import java.io.File;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

/**
 * gif图片展示控件
 */
public class AsyncGifImageView extends GifImageView implements AnimationListener {
    /**
     * Overwritten by each completed download; setDrawableRunnable reads the field when it runs,
     * not the value it had when posted.
     */
    private GifDrawable gifDrawable;
    /**
     * At least 1 after start; compared with the zero-based loop number to find the last loop, e.g.
     * loopCount 3 matches loopNumber 2.
     */
    private int loopCount = 0;//播放次数
    private static final int DELAY_STOP = 101;
    private AvLiveActivity mActivity;
    private GifDisplayListener gifDisplayListener;

    /**
     * 在主线程中处理Gif播放信息
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case DELAY_STOP:
                    if (mActivity != null && !mActivity.isFinishing()) {
                        if (gifDisplayListener != null) {
                            gifDisplayListener.onStop();
                        }
                    }
                    break;
            }
        }
    };

    public AsyncGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an AvLiveActivity or this cast throws.
        mActivity = (AvLiveActivity) getContext();
    }

    public AsyncGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (AvLiveActivity) getContext();
    }

    public AsyncGifImageView(Context context) {
        super(context);
        mActivity = (AvLiveActivity) getContext();
    }

    /**
     * 异步设置GIF
     */
    public void start(String url, int playCount, final Drawable loadingDrawable, final GifDisplayListener gifDisplayListener) {
        // Cancels a delayed stop report left from the previous GIF so it cannot end the new one.
        mHandler.removeMessages(DELAY_STOP);
        this.gifDisplayListener = gifDisplayListener;
        // A playCount of 0 or less becomes 1, so start(url, 0, ...) plays once.
        loopCount = playCount < 1 ? 1 : playCount;
        setLoadingDrawable(loadingDrawable);
        // A failed download is ignored, leaving the loading drawable on screen.
        GifDownloader.getInstance().addDownloadTask(1, url, FileHelper.getGifLoadDir(), new GifDownloader.DownloadListener() {
            @Override
            public void onComplete(File file) {
                if (file != null && file.exists()) {
                    GifDrawableBuilder builder = new GifDrawableBuilder();
                    builder.from(file);
                    try {
                        gifDrawable = builder.build();
                        if (gifDrawable != null) {
                            // Only setImageDrawable and playback go through post(), so they run on
                            // the UI thread whatever thread calls onComplete.
                            post(setDrawableRunnable);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 设置加载中显示的图片
     */
    private void setLoadingDrawable(Drawable loadingDrawable) {
        if (loadingDrawable != null) {
            setImageDrawable(loadingDrawable);
            if (loadingDrawable instanceof AnimationDrawable) {
                AnimationDrawable animation = (AnimationDrawable) loadingDrawable;
                animation.start();
            }
        }
    }

    /**
     * 配置GifDrawable，设置监听、循环次数及开始播放
     */
    private void reset() {
        gifDrawable.addAnimationListener(this);
        // The drawable is stopped before the loop count and speed are applied, then restarted;
        // onStart is reported in between.
        gifDrawable.stop();
        if (gifDisplayListener != null) {
            gifDisplayListener.onStart();
        }
        gifDrawable.setLoopCount(loopCount);
        gifDrawable.setSpeed(1.0f);
        gifDrawable.start();
    }

    private Runnable setDrawableRunnable = new Runnable() {
        @Override
        public void run() {
            setImageDrawable(gifDrawable);
            reset();
        }
    };

    /**
     * 实现AnimationListener接口中的方法
     * 当动画完全结束的时候调用（包括循环结束）
     */
    @Override
    public void onAnimationCompleted(int loopNumber) {
        //异步移除播放结束动画
        //此处判断为动画结束时调用，须去除loopCount=infinite时情况。
        if (loopNumber == loopCount - 1 && gifDisplayListener != null) {
            // For a single play onStop is delayed by 1500 ms through DELAY_STOP, so stop() or a
            // new start() can still cancel it.
            if (loopCount == 1) {
                mHandler.removeMessages(DELAY_STOP);
                mHandler.sendEmptyMessageDelayed(DELAY_STOP, 1500);
            } else {
                gifDisplayListener.onStop();
            }
        }
    }

    /**
     * Does not stop the drawable itself; it only cancels a pending report and detaches this
     * listener, so later loop completions no longer reach gifDisplayListener.
     */
    public void stop() {
        if (gifDrawable != null) {
            mHandler.removeMessages(DELAY_STOP);
            gifDrawable.removeAnimationListener(this);
        }
    }

    public interface GifDisplayListener {
        //GIF播放开始
        void onStart();

        //GIF播放结束
        void onStop();
    }
}
