/*
 * Animates 14 copies of one bitmap, each moving along its own fixed curve across the view.
 * Construction decodes the bitmap, builds each curve from dp coordinates scaled by screen density,
 * and pairs each curve with a PathMeasure and a ValueAnimator that runs a distance from 0 to the
 * curve's length. Each animator update turns that distance into a point stored in fireflyCurPos,
 * and some listeners also request a redraw. onDraw then places every bitmap with its bottom-right
 * corner on its stored point, but only while flyAll is set. Callers drive it with start and stop;
 * destroy releases the bitmap and drops the animators, after which start must not be called.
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

import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.vertical_streetdance.R;

/**
 * 萤火虫
 */
public class LiveFireflyView extends View {

    /**
     * Shared by all 14 fireflies; destroy recycles it and sets it to null.
     */
    private Bitmap fireflyBitmap;
    private Rect srcRect;
    /**
     * Replaced in initRes by the display density before any use; every hardcoded coordinate is
     * multiplied by it and truncated to int, so 185 becomes 555 px at density 3.0.
     */
    private float density = 2.0F;
    /**
     * Replaced in initRes by density / 2 before any drawing; at density 3.0 it is 1.5, so a 20 px
     * wide bitmap is drawn 30 px wide.
     */
    private float realScale = 1.5F;//放大倍数

    /**
     * One path per firefly, each a single contour that begins with moveTo at the matching start
     * point, so PathMeasure covers the whole curve without calling nextContour.
     */
    private Path[] paths = new Path[FIREFLY_COUNT];
    private PathMeasure[] pathMeasures = new PathMeasure[FIREFLY_COUNT];

    private Point[] startPoints = new Point[FIREFLY_COUNT];
    /**
     * Destination rectangles, one per firefly; onDraw rewrites them in place each frame instead of
     * allocating new ones.
     */
    private Rect[] curRect = new Rect[FIREFLY_COUNT];

    /**
     * Index [i][0] is x and [i][1] is y, written by getPosTan in the animator listeners; each pair
     * stays (0,0) until its animator first updates.
     */
    private float[][] fireflyCurPos = new float[FIREFLY_COUNT][2];
    /**
     * Entries are set to null by destroy, so start cannot be used after destroy.
     */
    private ValueAnimator[] fireFly1Anim = new ValueAnimator[FIREFLY_COUNT];
    /**
     * A static compile-time constant, so the array initializers above can use it even though it is
     * declared later. The loops run up to it, while initRes, preparePath and initRect fill indices
     * 0 to 13 by hand, so changing it requires adding or removing those entries too.
     */
    private static final int FIREFLY_COUNT = 14;
    /**
     * Gates onDraw: set by start, cleared by stop and destroy.
     */
    private boolean flyAll;

    public LiveFireflyView(Context context) {
        super(context);
        initRes();
    }

    /**
     * Both constructors run the same setup, so a view built in code and one inflated from layout
     * start in the same state.
     */
    public LiveFireflyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes();
    }

    private void initRes() {
        // initRect reads this bitmap's width and height, so it must be decoded before initRect
        // runs.
        fireflyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.firefly);
        density = getResources().getDisplayMetrics().density;
        realScale = density / 2.0f;
        /*** 起始点的位置 **/
        startPoints[0] = new Point((int) (30 * density), (int) (185 * density));
        // Each start point is also the first point of the matching path and the initial
        // bottom-right corner of its curRect.
        startPoints[1] = new Point((int) (60 * density), (int) (160 * density));
        startPoints[2] = new Point((int) (80 * density), (int) (222 * density));
        startPoints[3] = new Point((int) (280 * density), (int) (380 * density));
        startPoints[4] = new Point((int) (290 * density), (int) (320 * density));
        startPoints[5] = new Point((int) (310 * density), (int) (350 * density));
        startPoints[6] = new Point((int) (50 * density), (int) (230 * density));
        startPoints[7] = new Point((int) (70 * density), (int) (210 * density));
        startPoints[8] = new Point((int) (120 * density), (int) (245 * density));
        startPoints[9] = new Point((int) (272 * density), (int) (310 * density));
        startPoints[10] = new Point((int) (306 * density), (int) (338 * density));
        startPoints[11] = new Point((int) (345 * density), (int) (370 * density));
        startPoints[12] = new Point((int) (150 * density), (int) (300 * density));
        startPoints[13] = new Point((int) (160 * density), (int) (280 * density));
        // Order matters: preparePath needs startPoints, and initRect needs both the finished paths
        // and the decoded bitmap.
        preparePath();
        initRect();
    }

    /**
     * 根据起始点和轨迹点画出每个path的轨迹
     */
    private void preparePath() {
        // All coordinates are dp values scaled by density; several segments repeat the current
        // point as a control point, which straightens or flattens that segment.
        paths[0] = new Path();
        paths[0].reset();
        paths[0].moveTo(startPoints[0].x, startPoints[0].y);
        paths[0].cubicTo((int) (140 * density), (int) (185 * density), (int) (140 * density), (int) (285 * density), (int) (20 * density), (int) (285 * density));
        // The first control point equals the current point (20,285), so the curve leaves that
        // point with no initial pull and bends toward the start point before ending at (280,185).
        paths[0].cubicTo((int) (20 * density), (int) (285 * density), startPoints[0].x, startPoints[0].y, (int) (280 * density), (int) (185 * density));
        // The control point equals the current point (280,185), so this segment is a straight
        // vertical line down to (280,333).
        paths[0].quadTo((int) (280 * density), (int) (185 * density), (int) (280 * density), (int) (333 * density));

        paths[1] = new Path();
        paths[1].reset();
        paths[1].moveTo(startPoints[1].x, startPoints[1].y);
        paths[1].cubicTo((int) (190 * density), (int) (160 * density), (int) (190 * density), (int) (340 * density), (int) (330 * density), (int) (340 * density));

        paths[2] = new Path();
        paths[2].reset();
        paths[2].moveTo(startPoints[2].x, startPoints[2].y);
        paths[2].cubicTo((int) (140 * density), (int) (285 * density), (int) (80 * density), (int) (345 * density), (int) (20 * density), (int) (285 * density));
        // The control point equals the current point, so the firefly returns to its start point in
        // a straight line; the contour is not closed, so getLength counts only the drawn segments.
        paths[2].quadTo((int) (20 * density), (int) (285 * density), startPoints[2].x, startPoints[2].y);

        paths[3] = new Path();
        paths[3].reset();
        paths[3].moveTo(startPoints[3].x, startPoints[3].y);
        // This curve ends back on the start point, and the following quadTo, whose control is also
        // the start point, runs straight to (280,326).
        paths[3].cubicTo((int) (280 * density), (int) (190 * density), (int) (110 * density), (int) (380 * density), startPoints[3].x, startPoints[3].y);
        paths[3].quadTo(startPoints[3].x, startPoints[3].y, (int) (280 * density), (int) (326 * density));

        paths[4] = new Path();
        paths[4].reset();
        paths[4].moveTo(startPoints[4].x, startPoints[4].y);
        paths[4].cubicTo((int) (240 * density), (int) (255 * density), (int) (170 * density), (int) (175 * density), (int) (60 * density), (int) (325 * density));
        paths[4].quadTo((int) (60 * density), (int) (325 * density), startPoints[4].x, startPoints[4].y);

        paths[5] = new Path();
        paths[5].reset();
        paths[5].moveTo(startPoints[5].x, startPoints[5].y);
        paths[5].cubicTo((int) (310 * density), (int) (190 * density), (int) (100 * density), (int) (350 * density), startPoints[5].x, startPoints[5].y);
        paths[5].cubicTo(startPoints[5].x, startPoints[5].y, (int) (310 * density), (int) (180 * density), (int) (60 * density), (int) (180 * density));

        paths[6] = new Path();
        paths[6].reset();
        paths[6].moveTo(startPoints[6].x, startPoints[6].y);
        paths[6].cubicTo((int) (230 * density), (int) (80 * density), (int) (230 * density), (int) (350 * density), startPoints[6].x, startPoints[6].y);

        paths[7] = new Path();
        paths[7].reset();
        paths[7].moveTo(startPoints[7].x, startPoints[7].y);
        paths[7].cubicTo((int) (170 * density), (int) (150 * density), (int) (170 * density), (int) (260 * density), startPoints[7].x, startPoints[7].y);
        paths[7].cubicTo(startPoints[7].x, startPoints[7].y, (int) (200 * density), (int) (210 * density), (int) (200 * density), (int) (320 * density));

        paths[8] = new Path();
        paths[8].reset();
        paths[8].moveTo(startPoints[8].x, startPoints[8].y);
        paths[8].cubicTo((int) (40 * density), (int) (165 * density), (int) (120 * density), (int) (85 * density), (int) (200 * density), (int) (165 * density));
        paths[8].quadTo((int) (200 * density), (int) (165 * density), startPoints[8].x, startPoints[8].y);

        paths[9] = new Path();
        paths[9].reset();
        paths[9].moveTo(startPoints[9].x, startPoints[9].y);
        paths[9].cubicTo((int) (30 * density), (int) (200 * density), (int) (30 * density), (int) (420 * density), startPoints[9].x, startPoints[9].y);

        paths[10] = new Path();
        paths[10].reset();
        paths[10].moveTo(startPoints[10].x, startPoints[10].y);
        paths[10].cubicTo((int) (125 * density), (int) (190 * density), (int) (125 * density), (int) (370 * density), startPoints[10].x, startPoints[10].y);

        paths[11] = new Path();
        paths[11].reset();
        paths[11].moveTo(startPoints[11].x, startPoints[11].y);
        paths[11].cubicTo((int) (160 * density), (int) (370 * density), (int) (160 * density), (int) (150 * density), (int) (300 * density), (int) (270 * density));
        paths[11].quadTo((int) (300 * density), (int) (270 * density), (int) (90 * density), (int) (240 * density));

        paths[12] = new Path();
        paths[12].reset();
        paths[12].moveTo(startPoints[12].x, startPoints[12].y);
        paths[12].cubicTo((int) (40 * density), (int) (230 * density), (int) (120 * density), (int) (160 * density), (int) (160 * density), (int) (230 * density));
        paths[12].quadTo((int) (160 * density), (int) (230 * density), startPoints[12].x, startPoints[12].y);

        paths[13] = new Path();
        paths[13].reset();
        paths[13].moveTo(startPoints[13].x, startPoints[13].y);
        // The second control point equals the end point (30,215), and the following quadTo then
        // goes straight back to the start point.
        paths[13].cubicTo((int) (110 * density), (int) (215 * density), (int) (30 * density), (int) (215 * density), (int) (30 * density), (int) (215 * density));
        paths[13].quadTo((int) (30 * density), (int) (215 * density), startPoints[13].x, startPoints[13].y);
    }

    private void initRect() {
        // Covers the whole bitmap, so every firefly draws the full image scaled into its curRect.
        srcRect = new Rect(0, 0, fireflyBitmap.getWidth(), fireflyBitmap.getHeight());
        for (int i = 0; i < FIREFLY_COUNT; i++) {
            // Places the bitmap's bottom-right corner on the start point; onDraw overwrites all
            // four edges before each draw, so these bounds are never drawn as set.
            curRect[i] = new Rect(startPoints[i].x - (int) (fireflyBitmap.getWidth() * realScale), startPoints[i].y - (int) (fireflyBitmap.getHeight() * realScale), startPoints[i].x, startPoints[i].y);
        }
        pathMeasures[0] = new PathMeasure();
        // forceClosed is false, so the measured length covers only the segments actually added,
        // with no closing line back to the start.
        pathMeasures[0].setPath(paths[0], false);
        // The animated value is a distance in pixels along the path, from 0 to the full length.
        fireFly1Anim[0] = ValueAnimator.ofFloat(0, pathMeasures[0].getLength());
        fireFly1Anim[0].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                // This listener does not call postInvalidate, so its new position only appears
                // when another firefly's listener triggers a redraw.
                pathMeasures[0].getPosTan(distance, fireflyCurPos[0], null);
            }
        });
        fireFly1Anim[0].setDuration(6000);

        pathMeasures[1] = new PathMeasure();
        pathMeasures[1].setPath(paths[1], false);
        fireFly1Anim[1] = ValueAnimator.ofFloat(0, pathMeasures[1].getLength());
        fireFly1Anim[1].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[1].getPosTan(distance, fireflyCurPos[1], null);
                // postInvalidate schedules a redraw of the whole view, which also draws the
                // positions updated by the listeners that do not invalidate.
                postInvalidate();
            }
        });
        fireFly1Anim[1].setDuration(4000);

        pathMeasures[2] = new PathMeasure();
        pathMeasures[2].setPath(paths[2], false);
        fireFly1Anim[2] = ValueAnimator.ofFloat(0, pathMeasures[2].getLength());
        fireFly1Anim[2].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[2].getPosTan(distance, fireflyCurPos[2], null);
            }
        });
        fireFly1Anim[2].setDuration(4000);
        // A repeat count of 1 plays the animation twice, 8000 ms in total, jumping back to the
        // path start between runs.
        fireFly1Anim[2].setRepeatCount(1);

        pathMeasures[3] = new PathMeasure();
        pathMeasures[3].setPath(paths[3], false);
        fireFly1Anim[3] = ValueAnimator.ofFloat(0, pathMeasures[3].getLength());
        fireFly1Anim[3].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[3].getPosTan(distance, fireflyCurPos[3], null);
                postInvalidate();
            }
        });
        fireFly1Anim[3].setDuration(5000);

        pathMeasures[4] = new PathMeasure();
        pathMeasures[4].setPath(paths[4], false);
        fireFly1Anim[4] = ValueAnimator.ofFloat(0, pathMeasures[4].getLength());
        fireFly1Anim[4].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[4].getPosTan(distance, fireflyCurPos[4], null);
            }
        });
        fireFly1Anim[4].setDuration(4000);
        fireFly1Anim[4].setRepeatCount(1);

        pathMeasures[5] = new PathMeasure();
        pathMeasures[5].setPath(paths[5], false);
        fireFly1Anim[5] = ValueAnimator.ofFloat(0, pathMeasures[5].getLength());
        fireFly1Anim[5].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[5].getPosTan(distance, fireflyCurPos[5], null);
            }
        });
        fireFly1Anim[5].setDuration(6000);

        pathMeasures[6] = new PathMeasure();
        pathMeasures[6].setPath(paths[6], false);
        fireFly1Anim[6] = ValueAnimator.ofFloat(0, pathMeasures[6].getLength());
        fireFly1Anim[6].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[6].getPosTan(distance, fireflyCurPos[6], null);
                postInvalidate();
            }
        });
        fireFly1Anim[6].setDuration(5000);
        // At 5000 ms played twice, this is the longest of the invalidating animators at 10000 ms;
        // the non-invalidating ones end by 8000 ms at most, so their final positions are still
        // drawn before redraws stop.
        fireFly1Anim[6].setRepeatCount(1);

        pathMeasures[7] = new PathMeasure();
        pathMeasures[7].setPath(paths[7], false);
        fireFly1Anim[7] = ValueAnimator.ofFloat(0, pathMeasures[7].getLength());
        fireFly1Anim[7].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[7].getPosTan(distance, fireflyCurPos[7], null);
            }
        });
        fireFly1Anim[7].setDuration(6000);

        pathMeasures[8] = new PathMeasure();
        pathMeasures[8].setPath(paths[8], false);
        fireFly1Anim[8] = ValueAnimator.ofFloat(0, pathMeasures[8].getLength());
        fireFly1Anim[8].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[8].getPosTan(distance, fireflyCurPos[8], null);
            }
        });
        fireFly1Anim[8].setDuration(4000);
        fireFly1Anim[8].setRepeatCount(1);

        pathMeasures[9] = new PathMeasure();
        pathMeasures[9].setPath(paths[9], false);
        fireFly1Anim[9] = ValueAnimator.ofFloat(0, pathMeasures[9].getLength());
        fireFly1Anim[9].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[9].getPosTan(distance, fireflyCurPos[9], null);
                postInvalidate();
            }
        });
        fireFly1Anim[9].setDuration(5000);

        pathMeasures[10] = new PathMeasure();
        pathMeasures[10].setPath(paths[10], false);
        fireFly1Anim[10] = ValueAnimator.ofFloat(0, pathMeasures[10].getLength());
        fireFly1Anim[10].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[10].getPosTan(distance, fireflyCurPos[10], null);
            }
        });
        fireFly1Anim[10].setDuration(4000);
        fireFly1Anim[10].setRepeatCount(1);

        pathMeasures[11] = new PathMeasure();
        pathMeasures[11].setPath(paths[11], false);
        fireFly1Anim[11] = ValueAnimator.ofFloat(0, pathMeasures[11].getLength());
        fireFly1Anim[11].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[11].getPosTan(distance, fireflyCurPos[11], null);
                postInvalidate();
            }
        });
        fireFly1Anim[11].setDuration(6000);

        pathMeasures[12] = new PathMeasure();
        pathMeasures[12].setPath(paths[12], false);
        fireFly1Anim[12] = ValueAnimator.ofFloat(0, pathMeasures[12].getLength());
        fireFly1Anim[12].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[12].getPosTan(distance, fireflyCurPos[12], null);
                postInvalidate();
            }
        });
        fireFly1Anim[12].setDuration(4000);

        pathMeasures[13] = new PathMeasure();
        pathMeasures[13].setPath(paths[13], false);
        fireFly1Anim[13] = ValueAnimator.ofFloat(0, pathMeasures[13].getLength());
        fireFly1Anim[13].addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float distance = (Float) animation.getAnimatedValue();
                pathMeasures[13].getPosTan(distance, fireflyCurPos[13], null);
                postInvalidate();
            }
        });
        fireFly1Anim[13].setDuration(5000);
    }

    public void start() {
        // flyAll is set before the animators start, so the redraws they trigger actually paint the
        // fireflies.
        flyAll = true;
        for (int i = 0; i < FIREFLY_COUNT; i++) {
            // No null check here, unlike stop and destroy, because start expects the animators
            // created in initRect to still exist.
            fireFly1Anim[i].start();
        }
    }

    public void stop() {
        // Clearing flyAll makes onDraw paint nothing, but stop requests no redraw itself, so
        // fireflies already on screen stay until the view is next drawn.
        flyAll = false;
        for (int i = 0; i < FIREFLY_COUNT; i++) {
            if (fireFly1Anim[i] != null) {
                // cancel leaves each fireflyCurPos entry at its last value; a later start restarts
                // every animator from distance 0.
                fireFly1Anim[i].cancel();
            }
        }
    }

    public void destroy() {
        // Cleared first, so a redraw after destroy does not reach the bitmap that is set to null
        // below.
        flyAll = false;
        if (fireflyBitmap != null && !fireflyBitmap.isRecycled()) {
            fireflyBitmap.recycle();
            fireflyBitmap = null;
        }
        for (int i = 0; i < FIREFLY_COUNT; i++) {
            if (fireFly1Anim[i] != null) {
                // Removing the update listeners means an animator that is still running no longer
                // writes positions or requests redraws.
                fireFly1Anim[i].removeAllUpdateListeners();
                fireFly1Anim[i].removeAllListeners();
                fireFly1Anim[i] = null;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When flyAll is false nothing is drawn, which also keeps onDraw from using the bitmap
        // after destroy.
        if (flyAll) {
            for (int i = 0; i < FIREFLY_COUNT; i++) {
                // The stored point becomes the bottom-right corner: at point (300,500) with a
                // 40x40 bitmap and realScale 1.5, left = 300 - 60 = 240 and top = 500 - 60 = 440.
                curRect[i].left = (int) (fireflyCurPos[i][0] - fireflyBitmap.getWidth() * realScale);
                curRect[i].top = (int) (fireflyCurPos[i][1] - fireflyBitmap.getHeight() * realScale);
                curRect[i].right = (int) fireflyCurPos[i][0];
                curRect[i].bottom = (int) fireflyCurPos[i][1];
                // The whole bitmap (srcRect) is scaled into curRect, so each firefly is drawn at
                // realScale times the bitmap's pixel size.
                canvas.drawBitmap(fireflyBitmap, srcRect, curRect[i], null);
            }
        }
    }
}
