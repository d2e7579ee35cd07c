/*
 * Draws a horizontal strip of bars, one bar per unit of music duration, which slides under two
 * fixed vertical markers at a quarter and three quarters of the screen width. The markers pick
 * which stretch of music lines up with the video. setDuration places the strip so that bar
 * recomStartTime sits under the left marker, tells the listener, and starts a handler tick that
 * moves mCurrentPosition forward once a second. After mEndPosition the tick wraps back to
 * mStartPosition. Each onDraw rewrites mStartPosition and mEndPosition from the bars lying under
 * the markers, so those fields track the last draw. Dragging stops the tick and shifts the strip,
 * and releasing reports the new start index to the listener. Only the constructor that takes a
 * listener runs initView.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

/**
 * 音乐波形view
 */
public class MusicWaveFormView extends View {

    /**
     * Message code for the progress tick; each handled message posts the next one 1000 ms later.
     */
    private static final int START_PROGRESS = 1;

    private Paint mPaint;

    private Context mContext;

    private ChangeProgressListener mListener;

    /**
     * Bar heights in pixels, indexed by bar number modulo 10, so the pattern repeats every ten
     * bars.
     */
    private int[] lineHeight = {30, 33, 38, 40, 50, 50, 40, 38, 33, 30};

    private int mLineWidth;

    /**
     * Gap between bars; one unit of duration spans mOffset + mLineWidth pixels.
     */
    private int mOffset;

    private int mFirstStateX;

    private int mSecondStateX;

    /**
     * Index of the bar under the left marker, recomputed in drawLines.
     */
    private int mStartPosition;

    private int mEndPosition;

    /**
     * Index of the bar playback has reached; painted bars from mStartPosition up to here are blue.
     */
    private int mCurrentPosition;

    private int mVideoDuration;

    private int mMusicDuration;

    private int mScreenWidth;

    private boolean isScrolling;

    private float mStartX;

    private float mEndX;

    /**
     * X of the previous touch event, so each move applies only the change since then.
     */
    private float downX = 0;

    /**
     * Time of the last ACTION_UP; touches within 500 ms of it are swallowed.
     */
    private long mLastTouchTime;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PROGRESS:
                    // Wraps to the left marker's bar once the right marker's bar is reached, which
                    // loops the tick over the selected span.
                    if (mCurrentPosition >= mEndPosition) {
                        mCurrentPosition = mStartPosition;
                    } else {
                        mCurrentPosition++;
                    }
                    invalidate();
                    // Reposting keeps the tick alive until removeCallbacksAndMessages clears it.
                    mHandler.sendEmptyMessageDelayed(START_PROGRESS, 1000);
                    break;
            }
        }
    };

    public MusicWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicWaveFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MusicWaveFormView(Context context, ChangeProgressListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initView();
    }

    private void initView() {

        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(getResources().getColor(R.color.blue_normal));
        mPaint.setAntiAlias(true);

        mScreenWidth = ScreenUtil.getScreenWidth(mContext);

        mFirstStateX = mScreenWidth / 4;

        mSecondStateX = mScreenWidth * 3 / 4;
    }

    public void setDuration(int videoDuration, int musicDuration, int recomStartTime) {
        this.mVideoDuration = videoDuration;
        this.mMusicDuration = musicDuration;
        this.mStartPosition = 0;
        // Provisional range until the first draw recomputes both ends from the markers.
        this.mEndPosition = videoDuration;
        initPosition(recomStartTime);
        if (mListener != null) {
            mListener.onStartPlay(true, recomStartTime);
        }
        invalidate();
        mHandler.sendEmptyMessageDelayed(START_PROGRESS, 0);
    }

    /**
     * 初始化位置
     */
    private void initPosition(int recomStartTime) {
        mLineWidth = 2;
        // Spreads videoDuration units over half the screen, the gap between the markers, so
        // videoDuration must be non-zero. Example: width 1080, video 15 gives 540 / 15 - 1 = 35, a
        // spacing of 37 px.
        mOffset = mScreenWidth / 2 / mVideoDuration - mLineWidth / 2;
        // Shifts the strip left by recomStartTime spacings. With spacing 37, marker at 270 and
        // start 10, mStartX = 270 - 370 = -100, which puts bar 10 at x 270.
        mStartX = (mFirstStateX - (mOffset + mLineWidth) * recomStartTime);
        mEndX = mStartX + mMusicDuration * (mLineWidth + mOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMusicDuration > 0 && mVideoDuration > 0) {
            // 画两个控制条
            drawStateLines(canvas);

            // 画波形线
            drawLines(canvas);
        }

    }


    /**
     * 画两个控制条
     */
    private void drawStateLines(Canvas canvas) {
        // Left marker is blue while playback is in range and no drag is under way, gray otherwise.
        if (mCurrentPosition >= mStartPosition && !isScrolling) {
            mPaint.setColor(getResources().getColor(R.color.blue_normal));
        } else {
            mPaint.setColor(getResources().getColor(R.color.gray));
        }
        canvas.drawLine(mFirstStateX, 0, mFirstStateX, getHeight() - 20, mPaint);

        if (mCurrentPosition == mEndPosition){
            mPaint.setColor(getResources().getColor(R.color.blue_normal));
        }else{
            mPaint.setColor(getResources().getColor(R.color.gray));
        }
        canvas.drawLine(mSecondStateX, 0, mSecondStateX, getHeight() - 20, mPaint);
    }

    /**
     * 画波形线
     */
    private void drawLines(Canvas canvas) {
        for (int i = 0; i < mMusicDuration; i++) {
            // Centers each bar vertically, then raises it 10 px.
            int startY = (getHeight() - lineHeight[i % 10]) / 2 - 10;
            mPaint.setStrokeWidth(2);

            // Bar i covers [mStartX + spacing*i, mStartX + spacing*(i+1)). The bar whose span
            // contains a marker's x becomes that end; if none does, the old value stays.
            if (mStartX + (mOffset + mLineWidth) * i <= mFirstStateX && (mStartX + (mOffset + mLineWidth) * (i + 1)) > mFirstStateX){
                mStartPosition = i;
            }

            if (mStartX + (mOffset + mLineWidth) * i <= mSecondStateX && (mStartX + (mOffset + mLineWidth) * (i + 1)) > mSecondStateX){
                mEndPosition = i;
            }

            // Played bars between the markers are blue, bars outside the markers are light gray,
            // and unplayed bars inside are gray.
            if (!isScrolling && i >= mStartPosition && i <= mCurrentPosition && (mStartX + (mOffset + mLineWidth) * i >= mFirstStateX && mStartX + (mOffset + mLineWidth) * i <= mSecondStateX)) {
                mPaint.setColor(getResources().getColor(R.color.blue_normal));
            } else if (mStartX + (mOffset + mLineWidth) * i < mFirstStateX || mStartX + (mOffset + mLineWidth) * i > mSecondStateX) {
                mPaint.setColor(getResources().getColor(R.color.gray_ccc));
            } else {
                mPaint.setColor(getResources().getColor(R.color.gray));
            }

            canvas.drawLine(mStartX + (mOffset + mLineWidth) * i, startY, mStartX + (mOffset + mLineWidth) * i, startY + lineHeight[i % 10], mPaint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (System.currentTimeMillis() - mLastTouchTime < 500) {
            return true;
        }
        switch (event.getAction()) {
            // A press rewinds to the start bar and stops the tick.
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onSeekToStart();
                }
                isScrolling = true;
                mCurrentPosition = mStartPosition;
                mHandler.removeCallbacksAndMessages(null);
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动
                if ((mStartX <= mFirstStateX || event.getX() - downX <= 0) && (mEndX > mSecondStateX + mOffset || event.getX() - downX >= 0)) {
                    mStartX += event.getX() - downX;
                    mEndX = mStartX + mMusicDuration * (mLineWidth + mOffset) + (event.getX() - downX);
                    downX = event.getX();

                    // Clamps so the first bar never passes right of the left marker.
                    if (mStartX > mFirstStateX) {
                        mStartX = mFirstStateX;
                    }

                    if (mEndX < mSecondStateX + mOffset) {
                        mEndX = mSecondStateX + mOffset;
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The tick is not restarted on release; it runs again only through setDuration or
                // pauseMusic with isPlay true.
                if (mListener != null) {
                    mListener.onStartPlay(true, mStartPosition);
                }
                isScrolling = false;
                mLastTouchTime = System.currentTimeMillis();
                mCurrentPosition = mStartPosition;
                break;
        }
        return true;
    }

    /**
     * @param isPlay        播放或暂停
     * @param isSeekToZero  是否回到左边指控线
     */
    public void pauseMusic(boolean isPlay, boolean isSeekToZero) {
        if (mHandler != null) {
            if (isSeekToZero) {
                this.mCurrentPosition = mStartPosition;
                invalidate();
            }
            if (isPlay) {
                // Clears pending ticks first so only one chain runs, then resumes after one
                // second.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.sendEmptyMessageDelayed(START_PROGRESS, 1000);
            } else {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * Positions passed to onStartPlay are bar indexes, in units of duration.
     */
    public interface ChangeProgressListener {
        void onStartPlay(boolean needClearUI, int currentPosition);

        void onSeekToStart();
    }
}
