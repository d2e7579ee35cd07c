/*
 * Shows a strip of fire image that slides horizontally back and forth across the view forever.
 * Each constructor loads the bitmap and sizes two rectangles to a 35dp-high strip. createFireAnim
 * starts a looping animator whose updates shift the source rectangle and request a redraw. onDraw
 * copies that part of the bitmap only after createFireAnim has run. stop halts the motion and the
 * drawing, and recycle also frees the bitmap.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

public class LiveFireSeaView extends View {

    private Paint mPaint = new Paint();
    /**
     * Window into the bitmap that the animator slides sideways; its height covers only the top
     * 35dp of the image, in pixels.
     */
    private Rect mFireSrcRect;
    /**
     * Stays at the view's top-left; its right edge is reset to the view width on every frame.
     */
    private Rect mFireDestRect;
    private Bitmap mFireBitmap;
    private boolean isStart;
    private ValueAnimator mFireAnimator;

    public LiveFireSeaView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mFireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_fire_see);
        int viewHeight = ScreenUtil.dip2px(getContext(), 35f);
        mFireSrcRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
        mFireDestRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
    }

    public LiveFireSeaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mFireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_fire_see);
        int viewHeight = ScreenUtil.dip2px(getContext(), 35f);
        mFireSrcRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
        mFireDestRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
    }

    public LiveFireSeaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mFireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_fire_see);
        int viewHeight = ScreenUtil.dip2px(getContext(), 35f);
        mFireSrcRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
        mFireDestRect = new Rect(0, 0, mFireBitmap.getWidth(), viewHeight);
    }

    public void createFireAnim() {
        int seaWidth = mFireBitmap.getWidth();
        int screenWidth = ScreenUtil.getScreenWidth(getContext());
        // For example, with a 1500px-wide bitmap and a 1080px screen, the window travels 420px
        // each way, one pass every 5 seconds.
        int tempWidth = Math.abs(seaWidth - screenWidth);
        startFireAnim(tempWidth, 5 * 1000);
        isStart = true;

    }

    private void startFireAnim(int width, long duration) {
        // Cancelling any running animator keeps two animators from writing the shared rectangles
        // at the same time.
        if (mFireAnimator != null) {
            mFireAnimator.cancel();
        }
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, width);
        mFireAnimator = valueAnimator;
        // slide the source window across the bitmap back and forth
        valueAnimator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            mFireSrcRect.left = value;
            // Keeping the window as wide as the view makes source and destination the same width,
            // so the image is shifted rather than stretched horizontally.
            mFireSrcRect.right = getWidth() + value;
            mFireDestRect.right = getWidth();
            // postInvalidate can be called from any thread; it schedules onDraw, which reads the
            // rectangles just updated.
            postInvalidate();
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // With infinite repeats, REVERSE makes the value run 0 to width and then back, so the fire
        // drifts back and forth instead of jumping to the start.
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until createFireAnim sets isStart. stop clears this flag and cancels
        // the animation.
        if (isStart) {
            canvas.drawBitmap(mFireBitmap, mFireSrcRect, mFireDestRect, mPaint);
        }
    }

    public void stop() {
        isStart = false;
        if (mFireAnimator != null) {
            mFireAnimator.cancel();
            mFireAnimator = null;
        }
    }

    public void recycle() {
        // Stopping first clears isStart, so onDraw no longer draws the bitmap that is about to be
        // recycled.
        stop();
        if (mFireBitmap != null && !mFireBitmap.isRecycled()) {
            mFireBitmap.recycle();
            mFireBitmap = null;
        }
    }
}
