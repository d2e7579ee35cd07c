/*
 * Plays a configurable entrance banner from caller-supplied body and background bitmaps. The body
 * slides in to a resting x, stays there, then accelerates off to the right. The constructor splits
 * the total duration into slide-in, stay and exit parts and builds the animators through initView.
 * onMeasure builds the rectangles, and onDraw paints the background at screen width with the body
 * scaled by the same factor. The view takes ownership of both bitmaps: release() recycles them.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;

public class EnterView extends View {
    private int mScreenWidth;
    private Bitmap mBackGround;
    private Bitmap mBody;
    private Bitmap mBodyC;

    private ValueAnimator mCarAnimator;
    private ValueAnimator mCarEndAnimator;
    private AnimatorSet mAnimatorSet;

    private Rect mBackGroundDesRect;
    private Rect mCarBodyRect;
    private int mCarallLeft;

    private int mBackGroundOffset = 0;
    private float mStayPos;

    /**
     * 0-1之间
     */
    private float mStayPosRat;
    private long mPreDuration;
    private long mStayDuration;
    private long mEndDuration;

    /**
     * With duration 5000, preDurationRat 0.4 and stayDurationRat 0.2, the phases are 2000, 1000
     * and 5000 - 2000 - 1000 = 2000 ms. The ratios must sum to at most 1, or mEndDuration goes
     * negative.
     */
    public EnterView(Context context, long duration, Bitmap body,
                     Bitmap backGround, float stayPosRat, float stayDurationRat, float preDurationRat) {
        super(context);
        this.mBody = body;
        this.mBackGround = backGround;
        this.mStayDuration = (long) (duration * (stayDurationRat));
        this.mStayPosRat = stayPosRat;

        this.mPreDuration = (long) (duration * preDurationRat);
        this.mEndDuration = duration - mPreDuration - mStayDuration;
        initView();
    }

    public EnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        mScreenWidth = display.getWidth();

        // Without both bitmaps no animators are built, so start() must only be called when they
        // were supplied.
        if (mBody == null || mBackGround == null) return;
        // Resting x in pixels: a ratio of 0.5 on a 1080 px screen gives 540.
        mStayPos = mScreenWidth * mStayPosRat;

        mBodyC = Bitmap.createBitmap(mBody, 0, 0, mBody.getWidth(), mBody.getHeight());
        // Starts just off screen left by the body's unscaled width.
        mCarallLeft = -mBodyC.getWidth();

        mCarAnimator = ValueAnimator.ofFloat(mCarallLeft, mStayPos);
        mCarAnimator.setDuration(mPreDuration);
        mCarAnimator.setInterpolator(new DecelerateInterpolator());
        mCarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCarallLeft = (int) ((Float) valueAnimator.getAnimatedValue()).floatValue();
                if (mBackGroundOffset < mScreenWidth + mBodyC.getWidth()) {
                    mBackGroundOffset = mCarallLeft + mBody.getWidth() + 50;
                }
                postInvalidate();
            }
        });

        // Exits to three body widths past the right edge, so a body wider on screen than its
        // bitmap still leaves fully.
        mCarEndAnimator = ValueAnimator.ofFloat(mStayPos, mScreenWidth + mBodyC.getWidth() * 3);
        mCarEndAnimator.setDuration(mEndDuration);
        // Delay is applied on top of the set's after(mStayDuration) below. With 2000 ms in and
        // 1000 ms stay, the set releases the exit at 2000 ms and this delay moves it to 3000 ms.
        mCarEndAnimator.setStartDelay(mStayDuration);
        mCarEndAnimator.setInterpolator(new AccelerateInterpolator());
        mCarEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCarallLeft = (int) ((Float) valueAnimator.getAnimatedValue()).floatValue();
                mBackGroundOffset = mCarallLeft + mBody.getWidth() + 50;
                postInvalidate();
            }
        });

        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(mCarAnimator).before(mCarEndAnimator);
        mAnimatorSet.play(mCarEndAnimator).after(mStayDuration);
    }

    public void start() {
        mAnimatorSet.start();
    }

    private void initRects() {
        mBackGroundDesRect = new Rect(0, 0, mScreenWidth, mScreenWidth * mBackGround.getHeight()
                / mBackGround.getWidth());

        // Body is scaled by screen width over background width, the same factor as the background.
        // A 200 px body over a 720 px background on a 1080 px screen is drawn 300 px wide.
        mCarBodyRect = new Rect(mCarallLeft, 0, mCarallLeft + mBodyC.getWidth() * mScreenWidth / mBackGround
                .getWidth(), mBodyC.getHeight() * mScreenWidth / mBackGround.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Guards the XML-constructed case, where no bitmaps exist and initRects never ran.
        if (mBackGround == null || mBodyC == null) return;

        canvas.drawBitmap(mBackGround, null, mBackGroundDesRect, null);


        mCarBodyRect.left = mCarallLeft;
        mCarBodyRect.right = mCarallLeft + mBodyC.getWidth() * mScreenWidth
                / mBackGround.getWidth();
        canvas.drawBitmap(mBody, null, mCarBodyRect, null);
    }

    private int measure(int measureSpec) {
        int result;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // No choice. Do what we are told.
            result = specSize;
        } else {
            result = getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by
                // measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realWidth = measure(widthMeasureSpec);
        int realHeight = measure(heightMeasureSpec);

        if (mBackGround == null) {
            initView();
        }
        // Rects need both bitmaps; building them is skipped otherwise, matching the guard in
        // onDraw.
        if (mBackGround != null && mBodyC != null) {
            initRects();
        }
        setMeasuredDimension(realWidth, realHeight);
    }

    /**
     * Recycles the caller's bitmaps, so they must not be used elsewhere after this call.
     */
    public void release() {
        if (mBody != null && !mBody.isRecycled()) {
            mBody.recycle();
            mBody = null;
        }

        if (mBodyC != null && !mBodyC.isRecycled()) {
            mBodyC.recycle();
            mBodyC = null;
        }

        if (mBackGround != null && !mBackGround.isRecycled()) {
            mBackGround.recycle();
            mBackGround = null;
        }

        if (mCarAnimator != null) {
            mCarAnimator.removeAllUpdateListeners();
            mCarAnimator.removeAllListeners();
            mCarAnimator = null;
        }

        if (mCarEndAnimator != null) {
            mCarEndAnimator.removeAllUpdateListeners();
            mCarEndAnimator.removeAllListeners();
            mCarEndAnimator = null;
        }

        mBackGroundDesRect = null;
        mCarallLeft = 0;
    }
}
