/*
 * Plays a car entrance banner. A car sprite slides in from the left, pauses while a headlight
 * fades in, then speeds off to the right. A background band is revealed behind it as it moves, and
 * exhaust smoke frames cycle. The duration constructor decodes the bitmaps and builds the
 * animators, and onMeasure builds the draw rectangles. start() runs the AnimatorSet and the smoke
 * loop. The update listeners write mCarallLeft and mBackGroundOffset, which onDraw reads on each
 * frame. release() recycles the bitmaps and drops the animators, so the view must not be drawn
 * after it.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;

@Deprecated
public class CarEnterView extends View {

    private Context mContext;

    private int mScreenWidth;
    private Bitmap mBackGround;
    private Bitmap mCarBody;
    private Bitmap mCarBodyC;
    private Bitmap mCarLight;
    private Bitmap mCarLightC;
    /**
     * Three smoke frames; mCarGasIndex selects the one onDraw paints and stays in 0..2.
     */
    private Bitmap[] mCarGasInd;
    private Bitmap mCarGasC;
    private int mCarGasIndex;

    private Paint mCarLightPaint;

    private ValueAnimator mCarAnimator;
    private ValueAnimator mCarLightAnimator;
    private ValueAnimator mCarEndAnimator;
    private AnimatorSet mAnimatorSet;

    private Rect mBackGroundDesRect;
    private Rect mCarBodyRect;
    private Rect mCarLightRect;
    private Rect mCarGasRect;
    /**
     * Left x of the whole car in view pixels, written by both movement animators and read by
     * onDraw.
     */
    private int mCarallLeft;

    private long duration;
    /**
     * Right edge of the clip applied to the background in onDraw, so only the part the car has
     * passed is shown; 0 hides it all.
     */
    private int mBackGroundOffset = 0;

    public CarEnterView(Context context, long duration) {
        super(context);
        this.mContext = context;
        this.duration = duration;
        LogUtil.d("duration = " + duration);
        // The logged values match the animator timings below: for duration 7000 they are 3000 and
        // 2000 ms.
        LogUtil.d("duration 1 = " + (3l * duration / 7));
        LogUtil.d("duration  2= " + (2l * duration / 7));
        initView();
    }

    public CarEnterView(Context context, AttributeSet attrs) {
        // This constructor leaves duration at 0 and decodes nothing; onMeasure then calls
        // initView, because mBackGround is null.
        super(context, attrs);
    }

    private void initView() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        // All sprite sizes below derive from this width, not from the view's measured size.
        mScreenWidth = display.getWidth();

        mCarGasInd = new Bitmap[3];
        mCarLightPaint = new Paint();

        mBackGround = BitmapFactory.decodeResource(getResources(), R.drawable.live_enter_background);
        mCarBody = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        // createBitmap crops the top-left region at full scale rather than scaling. On a 1080 px
        // screen it takes 216 px of width and the height in the car's own aspect ratio, so the
        // decoded car must be at least that large or createBitmap throws.
        mCarBodyC = Bitmap.createBitmap(mCarBody, 0, 0, mScreenWidth / 5,
                mCarBody.getHeight() * mScreenWidth / 5 / mCarBody.getWidth());

        mCarLight = BitmapFactory.decodeResource(getResources(), R.drawable.car_light);
        mCarLightC = Bitmap.createBitmap(mCarLight, 0, 0, mScreenWidth / 5,
                mCarLight.getHeight() * mScreenWidth / 5 / mCarLight.getWidth());

        mCarGasInd[0] = BitmapFactory.decodeResource(getResources(), R.drawable.smoke_1);
        mCarGasInd[1] = BitmapFactory.decodeResource(getResources(), R.drawable.smoke_2);
        mCarGasInd[2] = BitmapFactory.decodeResource(getResources(), R.drawable.smoke_3);
        mCarGasC = Bitmap.createBitmap(mCarGasInd[mCarGasIndex], 0, 0, mScreenWidth / 15,
                mCarBody.getHeight() * mScreenWidth / 15 / mCarBody.getWidth());

        // Starts the car fully off screen to the left: with 216 px body and light crops it is
        // -432.
        mCarallLeft = -mCarBodyC.getWidth() - mCarLightC.getWidth();

        // Slides from -432 to 216 + 216 = 432 on a 1080 px screen, over 3/7 of duration, slowing
        // as it arrives.
        mCarAnimator = ValueAnimator.ofFloat(mCarallLeft, mScreenWidth / 5 + mCarLightC.getWidth());
        mCarAnimator.setDuration(duration * 3 / 7);
        mCarAnimator.setInterpolator(new DecelerateInterpolator());
        mCarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mCarAnimator != null && mCarAnimator.getAnimatedValue() != null) {
                    mCarallLeft = (int) ((Float) mCarAnimator.getAnimatedValue()).floatValue();
                    // The offset is only moved while it is short of the screen width plus the
                    // light width, so the revealed area stops growing once it reaches that.
                    if (mBackGroundOffset < mScreenWidth + mCarLightC.getWidth()) {
                        // Uses the full decoded car width, not the crop, so the reveal edge leads
                        // the car's left side by that amount.
                        mBackGroundOffset = mCarallLeft + mCarBody.getWidth();
                    }
                    postInvalidate();
                }
            }
        });

        // Continues from where the first slide ends to past the right edge, accelerating, over 2/7
        // of duration.
        mCarEndAnimator = ValueAnimator.ofFloat(mScreenWidth / 5 + mCarLightC.getWidth(), mScreenWidth
                + mCarLightC.getWidth());
        mCarEndAnimator.setDuration(duration * 2 / 7);
        mCarEndAnimator.setInterpolator(new AccelerateInterpolator());
        mCarEndAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mCarEndAnimator != null && mCarEndAnimator.getAnimatedValue() != null) {
                    mCarallLeft = (int) ((Float) mCarEndAnimator.getAnimatedValue()).floatValue();
                    // Unlike the entry slide, the offset is updated unconditionally here, so the
                    // reveal edge keeps following the car out.
                    mBackGroundOffset = mCarallLeft + mCarBody.getWidth();
                    postInvalidate();
                }
            }
        });

        // Fades the headlight paint alpha from 0 to 200 over 300 ms after the car stops.
        mCarLightAnimator = ValueAnimator.ofFloat(0f, 200f);
        mCarLightAnimator.setDuration(300);
        mCarLightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mCarLightAnimator != null && mCarLightAnimator.getAnimatedValue() != null) {
                    mCarLightPaint.setAlpha((int) ((Float) mCarLightAnimator.getAnimatedValue()).floatValue());
                    postInvalidate();
                }
            }
        });

        mAnimatorSet = new AnimatorSet();
        // Order is slide in, then light fade. The exit waits for the fade and for a separate
        // 2/7-of-duration delay counted from the set's start. With duration 7000 the fade ends at
        // 3300 ms, the later of the two, so the exit runs from 3300 to 5300 ms.
        mAnimatorSet.play(mCarAnimator).before(mCarLightAnimator);
        mAnimatorSet.play(mCarLightAnimator).before(mCarEndAnimator);
        mAnimatorSet.play(mCarEndAnimator).after(duration * 2l / 7);
    }

    public void start() {
        mAnimatorSet.start();
        // The smoke loop checks isRunning, so the set must be started first or the loop ends on
        // its first tick.
        replaceGas();
    }

    /**
     * Cycles the smoke frame 0, 1, 2, 0 every 200 ms and reschedules itself while the entrance
     * runs. Handler() binds to the calling thread's looper, so this must run on a looper thread.
     */
    private void replaceGas() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops once release() has cleared the frames or the whole set has finished;
                // otherwise the runnable reposts itself every 200 ms.
                if (mCarGasInd == null || !mAnimatorSet.isRunning()) {
                    return;
                }
                if (mCarGasIndex < 2) {
                    mCarGasIndex++;
                } else {
                    mCarGasIndex = 0;
                }
                postInvalidate();
                replaceGas();
            }
        }, 200);
    }

    /**
     * onDraw writes into these rectangles and does not create them, so this must run before the
     * first draw; onMeasure guarantees that.
     */
    private void initRects() {
        // Background keeps its aspect ratio at full screen width: a 720x200 image on a 1080 px
        // screen is drawn 1080x300.
        mBackGroundDesRect = new Rect(0, 0, mScreenWidth, mScreenWidth * mBackGround.getHeight()
                / mBackGround.getWidth());

        mCarBodyRect = new Rect(mCarallLeft, 0, mCarallLeft + mCarBodyC.getWidth(), mCarBodyC.getHeight() + 20);

        mCarLightRect = new Rect(mCarallLeft + mCarBodyC.getWidth() - 10, 0, mCarBodyC.getWidth() + mCarLightC.getWidth(),
                mCarLightC.getHeight() + 35);

        mCarGasRect = new Rect(mCarallLeft - mCarBodyC.getWidth(), 0, mCarGasC.getWidth(), mCarGasC.getHeight() + 30);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clipping to mBackGroundOffset hides the background right of the reveal edge; the height
        // matches the destination rect.
        canvas.clipRect(0, 0, mBackGroundOffset, mScreenWidth * mBackGround.getHeight() / mBackGround.getWidth());
        canvas.drawBitmap(mBackGround, null, mBackGroundDesRect, null);

        // Rect sides are rewritten on each frame from mCarallLeft; bottom values stay as initRects
        // set them.
        mCarBodyRect.left = mCarallLeft;
        mCarBodyRect.right = mCarallLeft + mCarBodyC.getWidth() + 20;
        mCarBodyRect.top = 20;
        canvas.drawBitmap(mCarBody, null, mCarBodyRect, null);

        mCarLightRect.left = mCarallLeft + mCarBodyC.getWidth() - 10;
        mCarLightRect.right = mCarallLeft + mCarBodyC.getWidth() + mCarLightC.getWidth();
        mCarLightRect.top = 40;
        // Drawn with mCarLightPaint so the fade animator's alpha applies; the light sits just
        // right of the body, overlapping it by 10 px.
        canvas.drawBitmap(mCarLight, null, mCarLightRect, mCarLightPaint);

        // Smoke is drawn 50 px left of the car's left edge, behind it, at the current frame.
        mCarGasRect.left = mCarallLeft - 50;
        mCarGasRect.right = mCarallLeft + mCarGasC.getWidth() - 50;
        mCarGasRect.top = 30;
        canvas.drawBitmap(mCarGasInd[mCarGasIndex], null, mCarGasRect, null);

    }

    /**
     * EXACTLY returns the spec size. AT_MOST returns the smaller of the horizontal padding sum and
     * the spec size. UNSPECIFIED returns that padding sum alone. The height call uses the same
     * horizontal padding.
     */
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

        // Lazy setup for the XML constructor. Rects are rebuilt on each measure pass, but they
        // take their left edge from the current mCarallLeft.
        if (mBackGround == null) {
            initView();
        }
        initRects();
        setMeasuredDimension(realWidth, realHeight);
    }

    /**
     * Bitmaps are recycled and nulled so onDraw can no longer use them. Nulling the animators
     * makes their listeners' null checks skip any further updates, and mCarGasInd = null ends the
     * smoke loop on its next tick.
     */
    public void release() {
        if (mCarBody != null && !mCarBody.isRecycled()) {
            mCarBody.recycle();
            mCarBody = null;
        }

        if (mCarBodyC != null && !mCarBodyC.isRecycled()) {
            mCarBodyC.recycle();
            mCarBodyC = null;
        }

        if (mCarLight != null && !mCarLight.isRecycled()) {
            mCarLight.recycle();
            mCarLight = null;
        }

        if (mCarLightC != null && !mCarLightC.isRecycled()) {
            mCarLightC.recycle();
            mCarLightC = null;
        }

        if (mCarGasC != null && !mCarGasC.isRecycled()) {
            mCarGasC.recycle();
            mCarGasC = null;
        }

        if (mBackGround != null && !mBackGround.isRecycled()) {
            mBackGround.recycle();
            mBackGround = null;
        }

        mCarGasInd = null;

        mCarLightPaint = null;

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

        if (mCarLightAnimator != null) {
            mCarLightAnimator.removeAllUpdateListeners();
            mCarLightAnimator.removeAllListeners();
            mCarLightAnimator = null;
        }

        mBackGroundDesRect = null;
        mCarallLeft = 0;
    }
}
