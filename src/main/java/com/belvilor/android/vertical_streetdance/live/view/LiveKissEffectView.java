/*
 * Draws a timed lip effect: a lip bitmap grows from the view's center, and when its grow animation
 * ends a first batch of five smaller copies moves outward along fixed curves, followed 800 ms
 * later by a second batch of three copies on curves reused from the first. Every measure pass
 * sizes the view, cancels the old animators and rebuilds paths, rectangles and animators in
 * initRect. It then either tells the listener the effect is ready or starts the effect at once.
 * Animator update callbacks write the shared position arrays and the scale field, and onDraw reads
 * them to place each bitmap. stop and destroying end the effect by clearing the draw flags,
 * cancelling and dropping the animators and recycling both bitmaps.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.vertical_streetdance.R;

public class LiveKissEffectView extends View {

    /**
     * When set, initRect reports readiness to it instead of starting the effect itself, so the
     * holder decides when start runs.
     */
    private SeeSeaView.HeavyAnimationViewListener listener;
    private int realWidth;
    private int realHeight;
    /**
     * Current scale of the center image, animated from 0.2 to 1.5 by mouthScaleAnim; initRect does
     * not reset it, so a new measure pass keeps the last value until the animation runs again.
     */
    private float mouthCurScale = 0.2f;
    /**
     * Drawn as the growing center image and as every moving copy.
     */
    private Bitmap mouthBitmap;
    /**
     * Drawn in place of mouthBitmap as the center image once the scale reaches 1.5.
     */
    private Bitmap lipPrintBitmap;
    // 大嘴
    private Rect mouthRect;
    /**
     * Destination rectangle of the center image; onDraw recomputes all four sides from
     * mouthCurScale each frame.
     */
    private Rect mouthCurRect;
    private ValueAnimator mouthScaleAnim;

    /**
     * Set to the view's center by initRect; every path begins here.
     */
    private Point startPoint; // 起始点
    //路径
    private Path kiss1Path;
    private Path kiss2Path;
    private Path kiss3Path;
    private Path kiss4Path;
    private Path kiss5Path;

    /**
     * Source rectangle covering the whole mouthBitmap, shared by all eight moving copies.
     */
    private Rect kissSrcRect;

    private PathMeasure kiss1PathMeasure;
    /**
     * The kiss1 update listener writes the x,y point at the current distance along kiss1Path here,
     * and onDraw centers that copy on it; the other kissNCurPos arrays work the same way for their
     * own paths.
     */
    private float[] kiss1CurPos = new float[2];
    private Rect kiss1CurRect;
    private ValueAnimator kiss1Anim;

    private PathMeasure kiss2PathMeasure;
    private float[] kiss2CurPos = new float[2];
    private Rect kiss2CurRect;
    private ValueAnimator kiss2Anim;

    private PathMeasure kiss3PathMeasure;
    private float[] kiss3CurPos = new float[2];
    private Rect kiss3CurRect;
    private ValueAnimator kiss3Anim;

    private PathMeasure kiss4PathMeasure;
    private float[] kiss4CurPos = new float[2];
    private Rect kiss4CurRect;
    private ValueAnimator kiss4Anim;

    private PathMeasure kiss5PathMeasure;
    private float[] kiss5CurPos = new float[2];
    private Rect kiss5CurRect;
    private ValueAnimator kiss5Anim;

    /**
     * Set when the center grow animation ends; gates drawing of copies 1 to 5.
     */
    private boolean drawFirstPatch;

    /**
     * Copies 6, 7 and 8 run on kiss2Path, kiss3Path and kiss4Path, forming the second batch.
     */
    private PathMeasure kiss6PathMeasure;
    private float[] kiss6CurPos = new float[2];
    private Rect kiss6CurRect;
    private ValueAnimator kiss6Anim;

    private PathMeasure kiss7PathMeasure;
    private float[] kiss7CurPos = new float[2];
    private Rect kiss7CurRect;
    private ValueAnimator kiss7Anim;

    private PathMeasure kiss8PathMeasure;
    private float[] kiss8CurPos = new float[2];
    private Rect kiss8CurRect;
    private ValueAnimator kiss8Anim;
    /**
     * Set when notifyAnim ends; gates drawing of copies 6 to 8.
     */
    private boolean drawSecondPatch;
    //第一批唇印散开后启动第二批的通知动画
    private ValueAnimator notifyAnim;
    /**
     * True from start until stop; gates drawing of the center image.
     */
    private boolean start;

    /**
     * Bitmaps are decoded here, before any measure pass, because initRect reads their sizes.
     */
    public LiveKissEffectView(Context context) {
        super(context);
        initRes();
    }

    public LiveKissEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes();
    }

    /**
     * For an EXACTLY spec of 1080 the result is 1080; otherwise it is the left plus right padding,
     * e.g. 16 + 16 = 32, capped by the spec size under AT_MOST and returned as is under
     * UNSPECIFIED. Height is computed by the same helper, so it also uses the left and right
     * padding.
     */
    private int measure(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            result = getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Decodes both drawables into new bitmaps on each call; the constructors call it once.
     */
    public void initRes() {
        mouthBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_lip);
        lipPrintBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lip_print);
    }

    /**
     * Needs startPoint, realWidth and realHeight already set, so only initRect calls it. All
     * coordinates use integer division, so fractions of the size are truncated.
     */
    private void preparePath() {
        // Example for a 1080x1920 view with start (540,960): the curve bends downward through
        // control (270,1680) and ends at the left edge at (0,960).
        kiss1Path = new Path();
        kiss1Path.reset();
        kiss1Path.moveTo(startPoint.x, startPoint.y);
        kiss1Path.quadTo(realWidth / 4, realHeight * 7 / 8, 0, startPoint.y);

        // Example 1080x1920: a cubic to the left edge at (0,720) through controls (270,1200) and
        // (0,1200), then, in the same contour, a quad through (540,480) ending at (0,120) near the
        // top.
        kiss2Path = new Path();
        kiss2Path.reset();
        kiss2Path.moveTo(startPoint.x, startPoint.y);
        kiss2Path.cubicTo(realWidth / 4, realHeight * 5 / 8, 0, realHeight * 5 / 8,
                0, realHeight * 3 / 8);
        kiss2Path.quadTo(startPoint.x, realHeight / 4, 0, realHeight / 16);

        // Example 1080x1920: a single cubic through controls (1080,720) and (0,480) that ends
        // straight above the center at (540,240).
        kiss3Path = new Path();
        kiss3Path.reset();
        kiss3Path.moveTo(startPoint.x, startPoint.y);
        kiss3Path.cubicTo(realWidth, realHeight * 3 / 8, 0, realHeight / 4, startPoint.x, realHeight / 8);

        // Mirror of kiss2Path on the right side: for 1080x1920 it reaches (1080,720), then
        // (1080,120).
        kiss4Path = new Path();
        kiss4Path.reset();
        kiss4Path.moveTo(startPoint.x, startPoint.y);
        kiss4Path.cubicTo(realWidth * 3 / 4, realHeight * 5 / 8, realWidth, realHeight * 5 / 8,
                realWidth, realHeight * 3 / 8);
        kiss4Path.quadTo(startPoint.x, realHeight / 4, realWidth, realHeight / 16);

        // Mirror of kiss1Path: for 1080x1920 it dips through (810,1680) and ends at the right edge
        // at (1080,960).
        kiss5Path = new Path();
        kiss5Path.reset();
        kiss5Path.moveTo(startPoint.x, startPoint.y);
        kiss5Path.quadTo(realWidth * 3 / 4, realHeight * 7 / 8, realWidth, startPoint.y);

    }

    /**
     * Rebuilds all drawing and animation state for the current realWidth and realHeight, so it
     * must run after they are set, and it reads mouthBitmap, so the bitmaps must be decoded. Each
     * call replaces every animator field with a new instance.
     */
    public void initRect() {
        // Stops the animators from an earlier measure pass; the infinitely repeating ones would
        // otherwise keep running and posting redraws next to their replacements.
        cancelAnim(mouthScaleAnim);
        cancelAnim(notifyAnim);
        cancelAnim(kiss1Anim);
        cancelAnim(kiss2Anim);
        cancelAnim(kiss3Anim);
        cancelAnim(kiss4Anim);
        cancelAnim(kiss5Anim);
        cancelAnim(kiss6Anim);
        cancelAnim(kiss7Anim);
        cancelAnim(kiss8Anim);
        // mouthRect covers the whole mouthBitmap and is the source rectangle for the center image,
        // including when lipPrintBitmap is drawn.
        mouthRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
        // Initial size follows the current scale, e.g. a 200x160 bitmap at 0.2 gives 40x32; onDraw
        // replaces these bounds every frame.
        mouthCurRect = new Rect(0, 0, (int) (mouthBitmap.getWidth() * mouthCurScale), (int) (mouthBitmap.getHeight() * mouthCurScale));
        startPoint = new Point();
        startPoint.x = realWidth / 2;
        startPoint.y = realHeight / 2;
        kissSrcRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        // onDraw overwrites all four sides of each copy rectangle before drawing, so only the
        // object matters here, not its starting bounds.
        kiss1CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss2CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss3CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss4CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss5CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss6CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss7CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());

        kiss8CurRect = new Rect(0, 0, mouthBitmap.getWidth(), mouthBitmap.getHeight());
        // Paths start at startPoint, so they are built after it is set.
        preparePath();
        // Each moving copy animates a distance from 0 to its path length over 1500 ms, eased at
        // both ends and repeating without end; the listener turns the distance into a point with
        // getPosTan, skipping the tangent, and requests a redraw. Passing false to setPath
        // measures the path as open.
        kiss1PathMeasure = new PathMeasure();
        kiss1PathMeasure.setPath(kiss1Path, false);
        kiss1Anim = ValueAnimator.ofFloat(0, kiss1PathMeasure.getLength());
        kiss1Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss1PathMeasure.getPosTan(value, kiss1CurPos, null);
                postInvalidate();
            }
        });
        kiss1Anim.setDuration(1500);
        kiss1Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss1Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss2PathMeasure = new PathMeasure();
        kiss2PathMeasure.setPath(kiss2Path, false);
        kiss2Anim = ValueAnimator.ofFloat(0, kiss2PathMeasure.getLength());
        kiss2Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss2PathMeasure.getPosTan(value, kiss2CurPos, null);
                postInvalidate();
            }
        });
        kiss2Anim.setDuration(1500);
        kiss2Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss2Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss3PathMeasure = new PathMeasure();
        kiss3PathMeasure.setPath(kiss3Path, false);
        kiss3Anim = ValueAnimator.ofFloat(0, kiss3PathMeasure.getLength());
        kiss3Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss3PathMeasure.getPosTan(value, kiss3CurPos, null);
                postInvalidate();
            }
        });
        kiss3Anim.setDuration(1500);
        kiss3Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss3Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss4PathMeasure = new PathMeasure();
        kiss4PathMeasure.setPath(kiss4Path, false);
        kiss4Anim = ValueAnimator.ofFloat(0, kiss4PathMeasure.getLength());
        kiss4Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss4PathMeasure.getPosTan(value, kiss4CurPos, null);
                postInvalidate();
            }
        });
        kiss4Anim.setDuration(1500);
        kiss4Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss4Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss5PathMeasure = new PathMeasure();
        kiss5PathMeasure.setPath(kiss5Path, false);
        kiss5Anim = ValueAnimator.ofFloat(0, kiss5PathMeasure.getLength());
        kiss5Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss5PathMeasure.getPosTan(value, kiss5CurPos, null);
                postInvalidate();
            }
        });
        kiss5Anim.setDuration(1500);
        kiss5Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss5Anim.setRepeatCount(ValueAnimator.INFINITE);

        // The second batch's listeners set positions but post no redraw; their frames come from
        // the first batch's listeners, which keep invalidating because those animators repeat
        // without end and start earlier.
        kiss6PathMeasure = new PathMeasure();
        kiss6PathMeasure.setPath(kiss2Path, false);
        kiss6Anim = ValueAnimator.ofFloat(0, kiss6PathMeasure.getLength());
        kiss6Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss6PathMeasure.getPosTan(value, kiss6CurPos, null);
            }
        });
        kiss6Anim.setDuration(1500);
        kiss6Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss6Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss7PathMeasure = new PathMeasure();
        kiss7PathMeasure.setPath(kiss3Path, false);
        kiss7Anim = ValueAnimator.ofFloat(0, kiss7PathMeasure.getLength());
        kiss7Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss7PathMeasure.getPosTan(value, kiss7CurPos, null);
            }
        });
        kiss7Anim.setDuration(1500);
        kiss7Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss7Anim.setRepeatCount(ValueAnimator.INFINITE);

        kiss8PathMeasure = new PathMeasure();
        kiss8PathMeasure.setPath(kiss4Path, false);
        kiss8Anim = ValueAnimator.ofFloat(0, kiss8PathMeasure.getLength());
        kiss8Anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                kiss8PathMeasure.getPosTan(value, kiss8CurPos, null);
            }
        });
        kiss8Anim.setDuration(1500);
        kiss8Anim.setInterpolator(new AccelerateDecelerateInterpolator());
        kiss8Anim.setRepeatCount(ValueAnimator.INFINITE);

        // The center image grows from 0.2 to 1.5 times the bitmap size over 1000 ms; the overshoot
        // interpolator carries the value past 1.5 before it settles there.
        mouthScaleAnim = ValueAnimator.ofFloat(0.2f, 1.5f);
        mouthScaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mouthCurScale = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
            }
        });
        mouthScaleAnim.setInterpolator(new OvershootInterpolator());
        mouthScaleAnim.setDuration(1000);
        mouthScaleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Set before the animators start so the redraws they post already include the
                // copies.
                drawFirstPatch = true;
                if (notifyAnim != null) {
                    notifyAnim.start();
                }
                if (kiss1Anim != null) {
                    kiss1Anim.start();
                }
                if (kiss2Anim != null) {
                    kiss2Anim.start();
                }
                if (kiss3Anim != null) {
                    kiss3Anim.start();
                }
                if (kiss4Anim != null) {
                    kiss4Anim.start();
                }
                if (kiss5Anim != null) {
                    kiss5Anim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Serves only as an 800 ms timer: its 0 to 10 values are never read, and only its end
        // callback matters.
        notifyAnim = ValueAnimator.ofInt(0, 10);
        notifyAnim.setDuration(800);
        notifyAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The second batch starts from the beginnings of paths 2, 3 and 4, so it trails
                // the first batch along the same curves.
                drawSecondPatch = true;
                if (kiss6Anim != null) {
                    kiss6Anim.start();
                }
                if (kiss7Anim != null) {
                    kiss7Anim.start();
                }
                if (kiss8Anim != null) {
                    kiss8Anim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // With a listener, the holder is told the effect is ready and has to call start itself;
        // without one, the effect starts right after every measure pass.
        if (listener != null) {
            listener.onAnimationReady();
        } else {
            start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // initRect runs between these steps so it sees the freshly computed realWidth and
        // realHeight; every measure pass therefore rebuilds all animation state.
        realWidth = measure(widthMeasureSpec);
        realHeight = measure(heightMeasureSpec);
        initRect();
        setMeasuredDimension(realWidth, realHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawFirstPatch) {
            kiss1CurRect.left = (int) (kiss1CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
            kiss1CurRect.top = (int) (kiss1CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
            kiss1CurRect.right = (int) (kiss1CurRect.left + mouthBitmap.getWidth() * 0.5f);
            kiss1CurRect.bottom = (int) (kiss1CurRect.top + mouthBitmap.getHeight() * 0.5f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss1CurRect, null);
            // Copies 2 and 8 are drawn at 0.8, copy 3 at 0.6, and the others at 0.5 of the bitmap
            // size.
            kiss2CurRect.left = (int) (kiss2CurPos[0] - mouthBitmap.getWidth() * 0.8f / 2);
            kiss2CurRect.top = (int) (kiss2CurPos[1] - mouthBitmap.getHeight() * 0.8f / 2);
            kiss2CurRect.right = (int) (kiss2CurRect.left + mouthBitmap.getWidth() * 0.8f);
            kiss2CurRect.bottom = (int) (kiss2CurRect.top + mouthBitmap.getHeight() * 0.8f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss2CurRect, null);
            kiss3CurRect.left = (int) (kiss3CurPos[0] - mouthBitmap.getWidth() * 0.6f / 2);
            kiss3CurRect.top = (int) (kiss3CurPos[1] - mouthBitmap.getHeight() * 0.6f / 2);
            kiss3CurRect.right = (int) (kiss3CurRect.left + mouthBitmap.getWidth() * 0.6f);
            kiss3CurRect.bottom = (int) (kiss3CurRect.top + mouthBitmap.getHeight() * 0.6f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss3CurRect, null);
            kiss4CurRect.left = (int) (kiss4CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
            kiss4CurRect.top = (int) (kiss4CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
            kiss4CurRect.right = (int) (kiss4CurRect.left + mouthBitmap.getWidth() * 0.5f);
            kiss4CurRect.bottom = (int) (kiss4CurRect.top + mouthBitmap.getHeight() * 0.5f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss4CurRect, null);
            kiss5CurRect.left = (int) (kiss5CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
            kiss5CurRect.top = (int) (kiss5CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
            kiss5CurRect.right = (int) (kiss5CurRect.left + mouthBitmap.getWidth() * 0.5f);
            kiss5CurRect.bottom = (int) (kiss5CurRect.top + mouthBitmap.getHeight() * 0.5f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss5CurRect, null);
        }
        if (drawSecondPatch) {
            kiss6CurRect.left = (int) (kiss6CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
            kiss6CurRect.top = (int) (kiss6CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
            kiss6CurRect.right = (int) (kiss6CurRect.left + mouthBitmap.getWidth() * 0.5f);
            kiss6CurRect.bottom = (int) (kiss6CurRect.top + mouthBitmap.getHeight() * 0.5f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss6CurRect, null);
            kiss7CurRect.left = (int) (kiss7CurPos[0] - mouthBitmap.getWidth() * 0.5f / 2);
            kiss7CurRect.top = (int) (kiss7CurPos[1] - mouthBitmap.getHeight() * 0.5f / 2);
            kiss7CurRect.right = (int) (kiss7CurRect.left + mouthBitmap.getWidth() * 0.5f);
            kiss7CurRect.bottom = (int) (kiss7CurRect.top + mouthBitmap.getHeight() * 0.5f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss7CurRect, null);
            kiss8CurRect.left = (int) (kiss8CurPos[0] - mouthBitmap.getWidth() * 0.8f / 2);
            kiss8CurRect.top = (int) (kiss8CurPos[1] - mouthBitmap.getHeight() * 0.8f / 2);
            kiss8CurRect.right = (int) (kiss8CurRect.left + mouthBitmap.getWidth() * 0.8f);
            kiss8CurRect.bottom = (int) (kiss8CurRect.top + mouthBitmap.getHeight() * 0.8f);
            canvas.drawBitmap(mouthBitmap, kissSrcRect, kiss8CurRect, null);
        }
        if (start) {
            // Example: in a 1080x1920 view a 200x160 bitmap at scale 1.5 is 300x240, so left =
            // (1080 - 300) / 2 = 390 and top = (1920 - 240) / 2 = 840, giving right 690 and bottom
            // 1080.
            int left = (int) (realWidth - mouthBitmap.getWidth() * mouthCurScale) / 2;
            int top = (int) (realHeight - mouthBitmap.getHeight() * mouthCurScale) / 2;
            mouthCurRect.left = left;
            mouthCurRect.top = top;
            mouthCurRect.right = (int) (left + mouthBitmap.getWidth() * mouthCurScale);
            mouthCurRect.bottom = (int) (top + mouthBitmap.getHeight() * mouthCurScale);
            // The image switches as soon as the scale reaches 1.5, both during the overshoot and
            // after the animation ends, since the value then stays at 1.5.
            if (mouthCurScale >= 1.5f) {
                canvas.drawBitmap(lipPrintBitmap, mouthRect, mouthCurRect, null);
            } else {
                canvas.drawBitmap(mouthBitmap, mouthRect, mouthCurRect, null);
            }
        }
    }

    /**
     * Does nothing while mouthScaleAnim is null, as before the first measure pass or after
     * destroying; otherwise it shows the center image and starts the chain that leads to both
     * batches.
     */
    public void start() {
        if (mouthScaleAnim != null) {
            start = true;
            mouthScaleAnim.start();
        }
    }

    public void stop() {
        // Flags are cleared first so later draws skip every bitmap; destroying then recycles the
        // bitmaps and nulls all animators, so start does nothing until initRect builds new ones,
        // and initRect reads mouthBitmap.
        start = false;
        drawFirstPatch = false;
        drawSecondPatch = false;
        destroying();
    }

    /**
     * Only affects initRect calls that come after it, since initRect reads it at its end.
     */
    public void setListener(SeeSeaView.HeavyAnimationViewListener listener) {
        this.listener = listener;
    }

    /**
     * Listeners are removed before cancel because cancelling calls each listener's end callback,
     * which for mouthScaleAnim and notifyAnim would start the next animators. The field keeps its
     * reference; initRect assigns a new animator right after.
     */
    private static void cancelAnim(ValueAnimator anim) {
        if (anim != null) {
            anim.removeAllUpdateListeners();
            anim.removeAllListeners();
            anim.cancel();
        }
    }

    /**
     * This recycles both bitmaps and drops every animator after removing its listeners. Each step
     * is null-checked, so calling it twice is harmless. The animators are detached and
     * cancelled here.
     */
    public void destroying() {
        // A bitmap that is already recycled is left as it is and its field is not cleared.
        if (mouthBitmap != null && !mouthBitmap.isRecycled()) {
            mouthBitmap.recycle();
            mouthBitmap = null;
        }
        if (lipPrintBitmap != null && !lipPrintBitmap.isRecycled()) {
            lipPrintBitmap.recycle();
            lipPrintBitmap = null;
        }
        // Listeners go before cancel for the same reason as in cancelAnim; each field is then
        // nulled so start and the end callbacks find no animator.
        if (mouthScaleAnim != null) {
            mouthScaleAnim.removeAllUpdateListeners();
            mouthScaleAnim.removeAllListeners();
            mouthScaleAnim.cancel();
            mouthScaleAnim = null;
        }
        if (notifyAnim != null) {
            notifyAnim.removeAllUpdateListeners();
            notifyAnim.removeAllListeners();
            notifyAnim.cancel();
            notifyAnim = null;
        }

        if (kiss1Anim != null) {
            kiss1Anim.removeAllUpdateListeners();
            kiss1Anim.removeAllListeners();
            kiss1Anim.cancel();
            kiss1Anim = null;
        }

        if (kiss2Anim != null) {
            kiss2Anim.removeAllUpdateListeners();
            kiss2Anim.removeAllListeners();
            kiss2Anim.cancel();
            kiss2Anim = null;
        }

        if (kiss3Anim != null) {
            kiss3Anim.removeAllUpdateListeners();
            kiss3Anim.removeAllListeners();
            kiss3Anim.cancel();
            kiss3Anim = null;
        }

        if (kiss4Anim != null) {
            kiss4Anim.removeAllUpdateListeners();
            kiss4Anim.removeAllListeners();
            kiss4Anim.cancel();
            kiss4Anim = null;
        }

        if (kiss5Anim != null) {
            kiss5Anim.removeAllUpdateListeners();
            kiss5Anim.removeAllListeners();
            kiss5Anim.cancel();
            kiss5Anim = null;
        }

        if (kiss6Anim != null) {
            kiss6Anim.removeAllUpdateListeners();
            kiss6Anim.removeAllListeners();
            kiss6Anim.cancel();
            kiss6Anim = null;
        }

        if (kiss7Anim != null) {
            kiss7Anim.removeAllUpdateListeners();
            kiss7Anim.removeAllListeners();
            kiss7Anim.cancel();
            kiss7Anim = null;
        }

        if (kiss8Anim != null) {
            kiss8Anim.removeAllUpdateListeners();
            kiss8Anim.removeAllListeners();
            kiss8Anim.cancel();
            kiss8Anim = null;
        }

    }
}
