/*
 * Plays a burst animation over the screen: four spark images and five heart images fly outward
 * from a point near the bottom centre, while three word images rise, wobble and then leave.
 * showLoveHillView builds and starts ValueAnimators. Each animator's update listener rewrites one
 * destination Rect and requests a redraw, and its start listener adds that Rect to a list that
 * onDraw walks while isStart is true. mAnimCount picks which of three middle words is shown. When
 * the word exits, the registered HeartAniAgainListener is asked to replay or is told the sequence
 * is over. recycle drops the animators, lists and bitmaps, so a later showLoveHillView call fails
 * its null check and does nothing.
 */
package com.belvilor.android.vertical_streetdance.live.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.liveinterface.SimpleAnimationListener;

import java.util.ArrayList;

/**
 * 显示爱心和爱心相关的字眼
 */
public class LiveLoveAndWordView extends View {

    private Bitmap mHeartBitmap; //爱心的Bitmap
    private Bitmap mLineBitmap1, mLineBitmap2, mLineBitmap3, mLineBitmap4; //火花
    private ArrayList<Bitmap> mLineBitmapList; //线的Bitmap List
    private Bitmap mIWordBitmap; //I字眼的Bitmap
    private Bitmap mMissWordBitmap; //Miss字眼的Bitmap
    private Bitmap mKissWordBitmap; //Kiss字眼的Bitmap
    private Bitmap mLoveWordBitmap; //Love字眼的Bitmap
    private Bitmap mYouWordBitmap; //You字眼的Bitmap

    private Paint mPaint; //画笔

    /**
     * Y coordinate of the shared start point for every heart, spark and word path, set in
     * initBitmap as screen height minus 200dp plus a third of the heart height.
     */
    private int mStartYPos;
    /**
     * Animators are created lazily on the first show and kept here, so replays restart the same
     * instances instead of building new ones.
     */
    private ValueAnimator mHeartAni1, mHeartAni2, mHeartAni3;
    private ValueAnimator mHeartAni4, mHeartAni5;
    private ValueAnimator mIWordAnim1, mIWordAnim2, mYouWordAnim1, mYouWordAnim2;
    private ValueAnimator mLineAnim1, mLineAnim2, mLineAnim3, mLineAnim4;

    /**
     * Each PathMeasure wraps one flight path; animators step a distance along it from 0 to its
     * length to get the current point.
     */
    private PathMeasure mHeartPathMeasure1, mHeartPathMeasure2, mHeartPathMeasure3;
    private PathMeasure mHeartPathMeasure4, mHeartPathMeasure5;
    private PathMeasure mLinePathMeasure1, mLinePathMeasure2, mLinePathMeasure3, mLinePathMeasure4;
    private PathMeasure mIWordPathMeasure1, mIWordPathMeasure2;
    private PathMeasure mMissWordPathMeasure1, mMissWordPathMeasure2;
    private PathMeasure mKissWordPathMeasure1, mKissWordPathMeasure2;
    private PathMeasure mLoveWordPathMeasure1, mLoveWordPathMeasure2;
    private PathMeasure mYouWordPathMeasure1, mYouWordPathMeasure2;

    /**
     * Source rects cover the whole bitmap; destination rects start at the origin and are
     * overwritten on every animation frame with the image's current position.
     */
    private Rect mHeartSrcRect;
    private Rect mHeartDestRect1, mHeartDestRect2, mHeartDestRect3, mHeartDestRect4, mHeartDestRect5;
    /**
     * Holds the heart rects whose animators have started; onDraw draws exactly the rects in this
     * list, so a heart appears only after its start delay has passed.
     */
    private ArrayList<Rect> mHeartDestRectList;
    private Rect mLineDestRect1, mLineDestRect2, mLineDestRect3, mLineDestRect4;
    /**
     * mLineSrcRectList is filled once in the same order as mLineBitmapList, because onDraw pairs
     * the two by index.
     */
    private ArrayList<Rect> mLineSrcRectList, mLineDestRectList;
    private Rect mIWordSrcRect, mMissWordSrcRect, mKissWordSrcRect, mLoveWordSrcRect, mYouWordSrcRect;
    private Rect mIWordDestRect, mMissWordDestRect, mKissWordDestRect, mLoveWordDestRect, mYouWordDestRect;
    private ArrayList<Rect> mWordDestRectList;

    /**
     * Scale factor written only by the zoom-out update listener; because it is a field, every
     * running zoom-out animator reads and writes the same value.
     */
    private float mRadio = 0;
    /**
     * Used as the duration of both the spark and the heart animators.
     */
    private long mLineDuration = 1000;
    private long mWordDuration = 800;
    /**
     * Selects the middle word: 0 draws Miss, 1 Kiss, 2 Love. It advances after each exit and
     * returns to 0 after the Love round.
     */
    private int mAnimCount = 0;
    private int mScreenWidth;
    private int mScreenHeight;

    private HeartAniAgainListener mHeartAniAgainListener;

    /**
     * Gates onDraw and the second word stage; set by showLoveHillView and cleared by stop.
     */
    private boolean isStart; //爱心动画是否开始

    /**
     * All three constructors do the same setup. Sizes come from ScreenUtil, so the paths are in
     * full-screen coordinates, not the view's measured size. initBitmap must run first, because
     * initRect and initPath read bitmap sizes and mStartYPos.
     */
    public LiveLoveAndWordView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        mScreenHeight = ScreenUtil.getScreenHeight(getContext());
        initBitmap();
        initRect();
        initPath();
    }

    public LiveLoveAndWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        mScreenHeight = ScreenUtil.getScreenHeight(getContext());
        initBitmap();
        initRect();
        initPath();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LiveLoveAndWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mScreenWidth = ScreenUtil.getScreenWidth(getContext());
        mScreenHeight = ScreenUtil.getScreenHeight(getContext());
        initBitmap();
        initRect();
        initPath();
    }

    private void initRect() {
        initLoveRect();
        initLineRect();
        initWordRect();
    }

    private void initPath() {
        initLovePath();
        initLinePath();
        initWordPath();
    }

    /**
     * Decodes every image and derives the start height. For example, with a 1920 px tall screen,
     * 200dp converting to 600 px, and a 90 px tall heart, mStartYPos = 1920 - 600 + 30 = 1350.
     */
    private void initBitmap() {
        mHeartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_love_heart);
        int hillHeight = ScreenUtil.dip2px(getContext(), 200);
        mStartYPos = mScreenHeight - hillHeight + mHeartBitmap.getHeight() / 3;
        // The right spark image is rotated by 45 and 135 degrees to make two sparks, and the left
        // one by 315 and 250 degrees to make the other two. A rotated copy has a larger bounding
        // box, which the later rects take as the spark size.
        Bitmap lineBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_right_volcano_spark);
        Matrix matrix = new Matrix();
        matrix.postRotate(45);
        mLineBitmap1 = Bitmap.createBitmap(lineBitmap1, 0, 0, lineBitmap1.getWidth(), lineBitmap1.getHeight(), matrix, true);
        Matrix matrix1 = new Matrix();
        matrix1.postRotate(135);
        mLineBitmap2 = Bitmap.createBitmap(lineBitmap1, 0, 0, lineBitmap1.getWidth(), lineBitmap1.getHeight(), matrix1, true);
        Bitmap lineBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_left_volcano_spark);
        Matrix matrix2 = new Matrix();
        matrix2.postRotate(315);
        mLineBitmap3 = Bitmap.createBitmap(lineBitmap2, 0, 0, lineBitmap2.getWidth(), lineBitmap2.getHeight(), matrix2, true);
        Matrix matrix3 = new Matrix();
        matrix3.postRotate(250);
        mLineBitmap4 = Bitmap.createBitmap(lineBitmap2, 0, 0, lineBitmap2.getWidth(), lineBitmap2.getHeight(), matrix3, true);
        // The list order here (bitmap 1 to 4) must match mLineSrcRectList, because onDraw indexes
        // both lists with the same i.
        if (mLineBitmapList == null) {
            mLineBitmapList = new ArrayList<>(4);
        }
        mLineBitmapList.add(mLineBitmap1);
        mLineBitmapList.add(mLineBitmap2);
        mLineBitmapList.add(mLineBitmap3);
        mLineBitmapList.add(mLineBitmap4);
        // The source images are recycled only after all four rotated copies have been made from
        // them.
        lineBitmap1.recycle();
        lineBitmap2.recycle();
        mIWordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_word_i);
        mIWordBitmap = Bitmap.createBitmap(mIWordBitmap, 0, 0, mIWordBitmap.getWidth(), mIWordBitmap.getHeight());
        mMissWordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_word_miss);
        mMissWordBitmap = Bitmap.createBitmap(mMissWordBitmap, 0, 0, mMissWordBitmap.getWidth(), mMissWordBitmap.getHeight());
        mKissWordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_word_kiss);
        mKissWordBitmap = Bitmap.createBitmap(mKissWordBitmap, 0, 0, mKissWordBitmap.getWidth(), mKissWordBitmap.getHeight());
        mLoveWordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_word_love);
        mLoveWordBitmap = Bitmap.createBitmap(mLoveWordBitmap, 0, 0, mLoveWordBitmap.getWidth(), mLoveWordBitmap.getHeight());
        mYouWordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_live_word_you);
        mYouWordBitmap = Bitmap.createBitmap(mYouWordBitmap, 0, 0, mYouWordBitmap.getWidth(), mYouWordBitmap.getHeight());
    }

    /**
     * Each of the five hearts gets its own destination Rect so their animators can move them
     * independently; the sizes set here are replaced once the animators run.
     */
    private void initLoveRect() {
        mHeartSrcRect = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
        mHeartDestRect1 = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
        mHeartDestRect2 = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
        mHeartDestRect3 = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
        mHeartDestRect4 = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
        mHeartDestRect5 = new Rect(0, 0, mHeartBitmap.getWidth(), mHeartBitmap.getHeight());
    }

    /**
     * The source rects are kept only in the list. The destination rects are fields that are handed
     * to the animators and are added to mLineDestRectList only when each animator starts.
     */
    private void initLineRect() {
        Rect lineSrcRect1 = new Rect(0, 0, mLineBitmap1.getWidth(), mLineBitmap1.getHeight());
        Rect lineSrcRect2 = new Rect(0, 0, mLineBitmap2.getWidth(), mLineBitmap2.getHeight());
        Rect lineSrcRect3 = new Rect(0, 0, mLineBitmap3.getWidth(), mLineBitmap3.getHeight());
        Rect lineSrcRect4 = new Rect(0, 0, mLineBitmap4.getWidth(), mLineBitmap4.getHeight());
        mLineDestRect1 = new Rect(0, 0, mLineBitmap1.getWidth(), mLineBitmap1.getHeight());
        mLineDestRect2 = new Rect(0, 0, mLineBitmap2.getWidth(), mLineBitmap2.getHeight());
        mLineDestRect3 = new Rect(0, 0, mLineBitmap3.getWidth(), mLineBitmap3.getHeight());
        mLineDestRect4 = new Rect(0, 0, mLineBitmap4.getWidth(), mLineBitmap4.getHeight());
        if (mLineSrcRectList == null) {
            mLineSrcRectList = new ArrayList<>(4);
        }
        mLineSrcRectList.add(lineSrcRect1);
        mLineSrcRectList.add(lineSrcRect2);
        mLineSrcRectList.add(lineSrcRect3);
        mLineSrcRectList.add(lineSrcRect4);
    }

    private void initWordRect() {
        //Word Src Rect
        mIWordSrcRect = new Rect(0, 0, mIWordBitmap.getWidth(), mIWordBitmap.getHeight());
        mMissWordSrcRect = new Rect(0, 0, mMissWordBitmap.getWidth(), mMissWordBitmap.getHeight());
        mKissWordSrcRect = new Rect(0, 0, mKissWordBitmap.getWidth(), mKissWordBitmap.getHeight());
        mLoveWordSrcRect = new Rect(0, 0, mLoveWordBitmap.getWidth(), mLoveWordBitmap.getHeight());
        mYouWordSrcRect = new Rect(0, 0, mYouWordBitmap.getWidth(), mYouWordBitmap.getHeight());
        //Word Dest Rect
        mIWordDestRect = new Rect(0, 0, mIWordBitmap.getWidth(), mIWordBitmap.getHeight());
        mMissWordDestRect = new Rect(0, 0, mMissWordBitmap.getWidth(), mMissWordBitmap.getHeight());
        mKissWordDestRect = new Rect(0, 0, mKissWordBitmap.getWidth(), mKissWordBitmap.getHeight());
        mLoveWordDestRect = new Rect(0, 0, mLoveWordBitmap.getWidth(), mLoveWordBitmap.getHeight());
        mYouWordDestRect = new Rect(0, 0, mYouWordBitmap.getWidth(), mYouWordBitmap.getHeight());
    }

    /**
     * Builds five quadratic curves from the bottom centre. Curves 1 to 3 end one heart width past
     * the right edge and curves 4 and 5 one heart width past the left edge, so each heart leaves
     * the screen. For example, with a width of 1080 and a heart 90 px wide, curve 1 ends at x =
     * 1170, y = height / 8. All coordinates use integer division.
     */
    private void initLovePath() {
        Path path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth / 2, mScreenHeight / 5, mScreenWidth + mHeartBitmap.getWidth(), mScreenHeight / 8);
        mHeartPathMeasure1 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth * 3 / 5, mScreenHeight * 2 / 5, mScreenWidth + mHeartBitmap.getWidth(), mScreenHeight / 3);
        mHeartPathMeasure2 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth * 4 / 5, mScreenHeight * 2 / 3, mScreenWidth + mHeartBitmap.getWidth(), mScreenHeight * 5 / 6);
        mHeartPathMeasure3 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth / 2, mScreenHeight / 2, -mHeartBitmap.getWidth(), mScreenHeight * 2 / 5);
        mHeartPathMeasure4 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth / 4, mScreenHeight * 2 / 3, -mHeartBitmap.getWidth(), mScreenHeight * 6 / 7);
        mHeartPathMeasure5 = new PathMeasure(path, false);
    }

    /**
     * Four straight spark paths from the same start point. Two end past the right edge and two
     * past the left, at different heights, so the sparks fan out.
     */
    private void initLinePath() {
        Path path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(mScreenWidth + mHeartBitmap.getWidth(), mScreenHeight * 2 / 5);
        mLinePathMeasure1 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(mScreenWidth + mHeartBitmap.getWidth(), mScreenHeight * 8 / 9);
        mLinePathMeasure2 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(-mHeartBitmap.getWidth(), mScreenHeight / 2);
        mLinePathMeasure3 = new PathMeasure(path, false);

        path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(-mHeartBitmap.getWidth(), mScreenHeight * 7 / 8);
        mLinePathMeasure4 = new PathMeasure(path, false);
    }

    /**
     * Each word has two stages. The first leg ends at height * 3 / 10, and the second leg starts
     * at that same point so the word continues from where it stopped. One Path object is reset and
     * rebuilt for each PathMeasure.
     */
    private void initWordPath() {
        Path path = new Path();
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth * 3 / 8, mScreenHeight / 2, mScreenWidth * 2 / 8, mScreenHeight * 3 / 10);
        mIWordPathMeasure1 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth * 2 / 8, mScreenHeight * 3 / 10);
        path.quadTo(mScreenWidth / 8, mScreenHeight / 10, -mIWordBitmap.getWidth(), mScreenHeight * 2 / 10);
        mIWordPathMeasure2 = new PathMeasure(path, false);

        // Miss, Kiss and Love all share one vertical line at the screen's centre x. Each rises to
        // the rest height and then exits above the top, ending at minus its own bitmap height.
        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        mMissWordPathMeasure1 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        path.lineTo(mScreenWidth / 2, -mMissWordBitmap.getHeight());
        mMissWordPathMeasure2 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        mKissWordPathMeasure1 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        path.lineTo(mScreenWidth / 2, -mKissWordBitmap.getHeight());
        mKissWordPathMeasure2 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.lineTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        mLoveWordPathMeasure1 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mScreenHeight * 3 / 10);
        path.lineTo(mScreenWidth / 2, -mLoveWordBitmap.getHeight());
        mLoveWordPathMeasure2 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth / 2, mStartYPos);
        path.quadTo(mScreenWidth * 5 / 8, mScreenHeight / 2, mScreenWidth * 6 / 8, mScreenHeight * 3 / 10);
        mYouWordPathMeasure1 = new PathMeasure(path, false);

        path.reset();
        path.moveTo(mScreenWidth * 6 / 8, mScreenHeight * 3 / 10);
        path.quadTo(mScreenWidth * 7 / 8, mScreenHeight / 10, mScreenWidth + mYouWordBitmap.getWidth(), mScreenHeight * 2 / 10);
        mYouWordPathMeasure2 = new PathMeasure(path, false);
    }

    /**
     * 显示从底部喷出来的爱心动画
     */
    public void showLoveHillView() {
        // Every bitmap must still be present. After recycle has nulled them, this call is silently
        // ignored.
        if (mHeartBitmap != null && mLineBitmap1 != null && mLineBitmap2 != null && mLineBitmap3 != null &&
                mLineBitmap4 != null && mIWordBitmap != null && mMissWordBitmap != null && mKissWordBitmap != null &&
                mLoveWordBitmap != null && mYouWordBitmap != null) {
            createLineAnim();
            createLoveAnim();
            createWordAnim();
            createFlutterAnim();
            // The flag is set after the create calls. The lists those calls create already exist
            // by then, so onDraw never reads a null list while isStart is true.
            isStart = true;
        }
    }

    /**
     * Clears the spark list so each replay adds the four rects again as their animators start.
     */
    private void createLineAnim() {
        if (mLineDestRectList == null) {
            mLineDestRectList = new ArrayList<>(4);
        }
        mLineDestRectList.clear();
        if (mLineAnim1 == null) {
            mLineAnim1 = createAnimation(mLineDestRectList, mLinePathMeasure1, mLineDestRect1, mLineBitmap1, mLineDuration, 0);
        }
        if (mLineAnim2 == null) {
            mLineAnim2 = createAnimation(mLineDestRectList, mLinePathMeasure2, mLineDestRect2, mLineBitmap2, mLineDuration, 0);
        }
        if (mLineAnim3 == null) {
            mLineAnim3 = createAnimation(mLineDestRectList, mLinePathMeasure3, mLineDestRect3, mLineBitmap3, mLineDuration, 0);
        }
        // The end listener is attached only when mLineAnim4 is first created, so it is never added
        // twice. All four sparks share the same duration and a zero delay, so clearing the list
        // when the fourth ends removes all four sparks at once.
        if (mLineAnim4 == null) {
            mLineAnim4 = createAnimation(mLineDestRectList, mLinePathMeasure4, mLineDestRect4, mLineBitmap4, mLineDuration, 0);
            mLineAnim4.addListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (mLineDestRectList != null) {
                        mLineDestRectList.clear();
                    }
                }
            });
        }
        mLineAnim1.start();
        mLineAnim2.start();
        mLineAnim3.start();
        mLineAnim4.start();
    }

    /**
     * The hearts start with staggered delays of 200 to 400 ms and so appear one after another. The
     * list is not cleared when they end. Their last rects are centred a full heart width past the
     * edge, so they are drawn entirely off screen; for example, left = 1080 + 90 - 45 = 1125 on a
     * 1080 px wide screen.
     */
    private void createLoveAnim() {
        if (mHeartDestRectList == null) {
            mHeartDestRectList = new ArrayList<>(5);
        }
        mHeartDestRectList.clear();
        if (mHeartAni1 == null) {
            mHeartAni1 = createAnimation(mHeartDestRectList, mHeartPathMeasure1, mHeartDestRect1, mHeartBitmap, mLineDuration, 200);
        }
        if (mHeartAni2 == null) {
            mHeartAni2 = createAnimation(mHeartDestRectList, mHeartPathMeasure2, mHeartDestRect2, mHeartBitmap, mLineDuration, 300);
        }
        if (mHeartAni3 == null) {
            mHeartAni3 = createAnimation(mHeartDestRectList, mHeartPathMeasure3, mHeartDestRect3, mHeartBitmap, mLineDuration, 350);
        }
        if (mHeartAni4 == null) {
            mHeartAni4 = createAnimation(mHeartDestRectList, mHeartPathMeasure4, mHeartDestRect4, mHeartBitmap, mLineDuration, 300);
        }
        if (mHeartAni5 == null) {
            mHeartAni5 = createAnimation(mHeartDestRectList, mHeartPathMeasure5, mHeartDestRect5, mHeartBitmap, mLineDuration, 400);
        }
        mHeartAni1.start();
        mHeartAni2.start();
        mHeartAni3.start();
        mHeartAni4.start();
        mHeartAni5.start();
    }

    private void createWordAnim() {
        if (mWordDestRectList == null) {
            mWordDestRectList = new ArrayList<>(3);
        }
        if (mIWordAnim1 == null) {
            mIWordAnim1 = createZoomInAnimation(mWordDestRectList, mIWordPathMeasure1, mIWordDestRect, mIWordBitmap, mWordDuration, 100);
        }
        mIWordAnim1.start();
        if (mAnimCount == 0) {
            ValueAnimator missWordAnim1 = createZoomInAnimation(mWordDestRectList, mMissWordPathMeasure1, mMissWordDestRect, mMissWordBitmap, mWordDuration, 200);
            missWordAnim1.start();
        } else if (mAnimCount == 1) {
            ValueAnimator kissWordAnim1 = createZoomInAnimation(mWordDestRectList, mKissWordPathMeasure1, mKissWordDestRect, mKissWordBitmap, mWordDuration, 200);
            kissWordAnim1.start();
        } else if (mAnimCount == 2) {
            ValueAnimator loveWordAnim1 = createZoomInAnimation(mWordDestRectList, mLoveWordPathMeasure1, mLoveWordDestRect, mLoveWordBitmap, mWordDuration, 200);
            loveWordAnim1.start();
        }
        if (mYouWordAnim1 == null) {
            mYouWordAnim1 = createZoomInAnimation(mWordDestRectList, mYouWordPathMeasure1, mYouWordDestRect, mYouWordBitmap, mWordDuration, 400);
        }
        mYouWordAnim1.start();
    }

    /**
     * Moves a bitmap of constant size along a path. Each frame converts the animated distance into
     * a point with getPosTan and centres destRect on it. For example, at point (540, 1000) a 90 x
     * 80 bitmap gives the rect (495, 960, 585, 1040). The half sizes use integer division. A null
     * destRectList is allowed for animators whose rect is already in a list.
     */
    private ValueAnimator createAnimation(final ArrayList<Rect> destRectList, final PathMeasure pathMeasure, final Rect
            destRect, final Bitmap bitmap, long duration, long startDelay) {
        final float[] pos = new float[2];
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, pos, null);
                destRect.left = (int) (pos[0] - bitmap.getWidth() / 2);
                destRect.top = (int) (pos[1] - bitmap.getHeight() / 2);
                destRect.right = (int) (pos[0] + bitmap.getWidth() / 2);
                destRect.bottom = (int) (pos[1] + bitmap.getHeight() / 2);
                postInvalidate();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (destRectList != null) {
                    destRectList.add(destRect);
                }
            }
        });
        return valueAnimator;
    }

    /**
     * Same path motion as createAnimation, but the size grows with progress. radio is the
     * travelled fraction from 0 to 1; at half way with a 90 px wide bitmap the half width is 45 *
     * 0.5 = 22.5 px, truncated when cast. The word therefore grows from a point to full size at
     * its rest position.
     */
    private ValueAnimator createZoomInAnimation(final ArrayList<Rect> destRectList, final PathMeasure pathMeasure, final Rect
            destRect, final Bitmap bitmap, long duration, long startDelay) {
        final float[] pos = new float[2];
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, pos, null);
                float radio = value / pathMeasure.getLength();
                destRect.left = (int) (pos[0] - bitmap.getWidth() / 2 * radio);
                destRect.top = (int) (pos[1] - bitmap.getHeight() / 2 * radio);
                destRect.right = (int) (pos[0] + bitmap.getWidth() / 2 * radio);
                destRect.bottom = (int) (pos[1] + bitmap.getHeight() / 2 * radio);
                postInvalidate();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (destRectList != null) {
                    destRectList.add(destRect);
                }
            }
        });
        return valueAnimator;
    }

    private void createFlutterAnim() {
        long startDelay = mWordDuration + 400;
        createLeftFlutterAnim(mIWordDestRect, mIWordBitmap, 500, startDelay);
        if (mAnimCount == 0) {
            createMidFlutterAnim(mMissWordDestRect, mMissWordBitmap, 500, startDelay);
        } else if (mAnimCount == 1) {
            createMidFlutterAnim(mKissWordDestRect, mKissWordBitmap, 500, startDelay);
        } else if (mAnimCount == 2) {
            createMidFlutterAnim(mLoveWordDestRect, mLoveWordBitmap, 500, startDelay);
        }
        ValueAnimator youWordAni = createRightFlutterAnim(mYouWordDestRect, mYouWordBitmap, 500, startDelay);
        youWordAni.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                createSecondWordAnim();
            }
        });
    }

    /**
     * Each create*FlutterAnim method starts its animator itself. It records the rect's centre at
     * start, so it wobbles from wherever the zoom-in left the word, and it redraws at the full
     * bitmap size. Here the offset runs 0, -2, 0, 3 and shifts the rect diagonally by x + value, y
     * - value; at value 3 the word is 3 px right and 3 px up.
     */
    private ValueAnimator createLeftFlutterAnim(final Rect destRect, final Bitmap bitmap, long duration, long startDelay) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -2, 0, 3);
        final Point point = new Point();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                destRect.left = point.x - bitmap.getWidth() / 2 + value;
                destRect.top = point.y - bitmap.getHeight() / 2 - value;
                destRect.right = point.x + bitmap.getWidth() / 2 + value;
                destRect.bottom = point.y + bitmap.getHeight() / 2 - value;
                postInvalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                point.x = (destRect.left + destRect.right) / 2;
                point.y = (destRect.top + destRect.bottom) / 2;
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * Vertical-only wobble: the offset runs 0, 3, 0 and lifts the word up to 3 px and back without
     * horizontal movement.
     */
    private ValueAnimator createMidFlutterAnim(final Rect destRect, final Bitmap bitmap, long duration, long startDelay) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 3, 0);
        final Point point = new Point();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                destRect.left = point.x - bitmap.getWidth() / 2;
                destRect.top = point.y - bitmap.getHeight() / 2 - value;
                destRect.right = point.x + bitmap.getWidth() / 2;
                destRect.bottom = point.y + bitmap.getHeight() / 2 - value;
                postInvalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                point.x = (destRect.left + destRect.right) / 2;
                point.y = (destRect.top + destRect.bottom) / 2;
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.start();
        return valueAnimator;
    }

    /**
     * A smaller diagonal wobble than the left one: the offset runs 0, 2, 0 and moves the word up
     * to 2 px right and up, then back.
     */
    private ValueAnimator createRightFlutterAnim(final Rect destRect, final Bitmap bitmap, long duration, long startDelay) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 2, 0);
        final Point point = new Point();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                destRect.left = point.x - bitmap.getWidth() / 2 + value;
                destRect.top = point.y - bitmap.getHeight() / 2 - value;
                destRect.right = point.x + bitmap.getWidth() / 2 + value;
                destRect.bottom = point.y + bitmap.getHeight() / 2 - value;
                postInvalidate();
            }
        });
        valueAnimator.addListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                point.x = (destRect.left + destRect.right) / 2;
                point.y = (destRect.top + destRect.bottom) / 2;
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        valueAnimator.start();
        return valueAnimator;
    }

    private void createSecondWordAnim() {
        if (isStart) {
            if (mIWordAnim2 == null) {
                mIWordAnim2 = createAnimation(null, mIWordPathMeasure2, mIWordDestRect, mIWordBitmap, mWordDuration, 0);
            }
            mIWordAnim2.start();

            // For rounds 0 and 1, the end listener clears the word list and, only if a listener is
            // registered, advances mAnimCount and asks for a replay. With no listener the count
            // stays the same and nothing else happens.
            if (mAnimCount == 0) {
                ValueAnimator missWordAnim2 = createZoomOutAnim(mMissWordPathMeasure2, mMissWordDestRect, mMissWordBitmap, mWordDuration, 0);
                missWordAnim2.addListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mWordDestRectList != null) {
                            mWordDestRectList.clear();
                        }
                        if (mHeartAniAgainListener != null) {
                            mAnimCount++;
                            mHeartAniAgainListener.onShowLoveAnimAgain();
                        }
                    }
                });
                missWordAnim2.start();
            } else if (mAnimCount == 1) {
                ValueAnimator kissWordAnim2 = createZoomOutAnim(mKissWordPathMeasure2, mKissWordDestRect, mKissWordBitmap, mWordDuration, 0);
                kissWordAnim2.addListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mWordDestRectList != null) {
                            mWordDestRectList.clear();
                        }
                        if (mHeartAniAgainListener != null) {
                            mAnimCount++;
                            mHeartAniAgainListener.onShowLoveAnimAgain();
                        }
                    }
                });
                kissWordAnim2.start();
            } else if (mAnimCount == 2) {
                ValueAnimator loveWordAnim2 = createZoomOutAnim(mLoveWordPathMeasure2, mLoveWordDestRect, mLoveWordBitmap, mWordDuration, 0);
                loveWordAnim2.addListener(new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mHeartAniAgainListener != null) {
                            mAnimCount = 0;
                            mHeartAniAgainListener.onLoveAnimFinish();
                        }
                    }
                });
                loveWordAnim2.start();
            }

            if (mYouWordAnim2 == null) {
                mYouWordAnim2 = createAnimation(null, mYouWordPathMeasure2, mYouWordDestRect, mYouWordBitmap, mWordDuration, 0);
            }
            mYouWordAnim2.start();
        }
    }

    /**
     * Moves a word along its exit path while it shrinks. Scale is written to mRadio only during
     * the first half of the path, so it falls from 1 to about 0.5 and then holds. For example,
     * with a path length of 1000, distance 250 gives 0.75, and at 700 the last value from at or
     * before 500 (about 0.5) is kept. The caller must start the returned animator.
     */
    private ValueAnimator createZoomOutAnim(final PathMeasure pathMeasure, final Rect destRect, final Bitmap bitmap, long duration, long startDelay) {
        final float[] pos = new float[2];
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, pos, null);
                if (value <= pathMeasure.getLength() / 2) {
                    mRadio = 1 - value / pathMeasure.getLength();
                }
                destRect.left = (int) (pos[0] - bitmap.getWidth() * mRadio / 2);
                destRect.top = (int) (pos[1] - bitmap.getHeight() * mRadio / 2);
                destRect.right = (int) (pos[0] + bitmap.getWidth() * mRadio / 2);
                destRect.bottom = (int) (pos[1] + bitmap.getHeight() * mRadio / 2);
                postInvalidate();
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.setStartDelay(startDelay);
        return valueAnimator;
    }

    /**
     * Draws nothing unless isStart is true. Hearts share one bitmap and are drawn once per rect in
     * the list. Spark images and source rects are chosen by index i, and the destination rect is
     * whichever was added i-th. For words the index only picks the image: index 0 draws at the
     * list's rect, while indices 1 and 2 draw at their own field rects. The middle word image is
     * chosen by the current mAnimCount.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStart) {
            for (int i = 0; i < mHeartDestRectList.size(); i++) {
                canvas.drawBitmap(mHeartBitmap, mHeartSrcRect, mHeartDestRectList.get(i), mPaint);
            }
            for (int i = 0; i < mLineDestRectList.size(); i++) {
                canvas.drawBitmap(mLineBitmapList.get(i), mLineSrcRectList.get(i), mLineDestRectList.get(i), mPaint);
            }
            for (int i = 0; i < mWordDestRectList.size(); i++) {
                if (i == 0) {
                    canvas.drawBitmap(mIWordBitmap, mIWordSrcRect, mWordDestRectList.get(i), mPaint);
                }
                if (i == 1) {
                    if (mAnimCount == 0) {
                        canvas.drawBitmap(mMissWordBitmap, mMissWordSrcRect, mMissWordDestRect, mPaint);
                    } else if (mAnimCount == 1) {
                        canvas.drawBitmap(mKissWordBitmap, mKissWordSrcRect, mKissWordDestRect, mPaint);
                    } else if (mAnimCount == 2) {
                        canvas.drawBitmap(mLoveWordBitmap, mLoveWordSrcRect, mLoveWordDestRect, mPaint);
                    }
                }
                if (i == 2) {
                    canvas.drawBitmap(mYouWordBitmap, mYouWordSrcRect, mYouWordDestRect, mPaint);
                }
            }
        }
    }

    /**
     * 结束爱心动画
     */
    public void stop() {
        // Only clears the flag. Running animators keep updating rects and posting redraws, but
        // onDraw draws nothing, and a pending exit stage will not start.
        isStart = false;
    }

    /**
     * 回收爱心动画资源
     */
    public void recycle() {
        // stop() runs first so that onDraw no longer reads the lists this method nulls. Removing
        // the listeners stops the cached animators from touching rects or invalidating the view,
        // and nulling the bitmaps makes later showLoveHillView calls do nothing.
        stop();
        if (mHeartAni1 != null) {
            mHeartAni1.removeAllUpdateListeners();
            mHeartAni1.removeAllListeners();
            mHeartAni1 = null;
        }
        if (mHeartAni2 != null) {
            mHeartAni2.removeAllUpdateListeners();
            mHeartAni2.removeAllListeners();
            mHeartAni2 = null;
        }
        if (mHeartAni3 != null) {
            mHeartAni3.removeAllUpdateListeners();
            mHeartAni3.removeAllListeners();
            mHeartAni3 = null;
        }
        if (mHeartAni4 != null) {
            mHeartAni4.removeAllUpdateListeners();
            mHeartAni4.removeAllListeners();
            mHeartAni4 = null;
        }
        if (mHeartAni5 != null) {
            mHeartAni5.removeAllUpdateListeners();
            mHeartAni5.removeAllListeners();
            mHeartAni5 = null;
        }
        if (mLineAnim1 != null) {
            mLineAnim1.removeAllUpdateListeners();
            mLineAnim1.removeAllListeners();
            mLineAnim1 = null;
        }
        if (mLineAnim2 != null) {
            mLineAnim2.removeAllUpdateListeners();
            mLineAnim2.removeAllListeners();
            mLineAnim2 = null;
        }
        if (mLineAnim3 != null) {
            mLineAnim3.removeAllUpdateListeners();
            mLineAnim3.removeAllListeners();
            mLineAnim3 = null;
        }
        if (mLineAnim4 != null) {
            mLineAnim4.removeAllUpdateListeners();
            mLineAnim4.removeAllListeners();
            mLineAnim4 = null;
        }
        if (mIWordAnim1 != null) {
            mIWordAnim1.removeAllUpdateListeners();
            mIWordAnim1.removeAllListeners();
            mIWordAnim1 = null;
        }
        if (mIWordAnim2 != null) {
            mIWordAnim2.removeAllUpdateListeners();
            mIWordAnim2.removeAllListeners();
            mIWordAnim2 = null;
        }
        if (mYouWordAnim1 != null) {
            mYouWordAnim1.removeAllUpdateListeners();
            mYouWordAnim1.removeAllListeners();
            mYouWordAnim1 = null;
        }
        if (mYouWordAnim2 != null) {
            mYouWordAnim2.removeAllUpdateListeners();
            mYouWordAnim2.removeAllListeners();
            mYouWordAnim2 = null;
        }
        if (mHeartDestRectList != null) {
            mHeartDestRectList.clear();
            mHeartDestRectList = null;
        }
        if (mWordDestRectList != null) {
            mWordDestRectList.clear();
            mWordDestRectList = null;
        }
        if (mLineSrcRectList != null) {
            mLineSrcRectList.clear();
            mLineSrcRectList = null;
        }
        if (mLineDestRectList != null) {
            mLineDestRectList.clear();
            mLineDestRectList = null;
        }
        if (mLineBitmapList != null) {
            mLineBitmapList.clear();
            mLineBitmapList = null;
        }
        if (mHeartBitmap != null && !mHeartBitmap.isRecycled()) {
            mHeartBitmap.recycle();
            mHeartBitmap = null;
        }
        if (mLineBitmap1 != null && !mLineBitmap1.isRecycled()) {
            mLineBitmap1.recycle();
            mLineBitmap1 = null;
        }
        if (mLineBitmap2 != null && !mLineBitmap2.isRecycled()) {
            mLineBitmap2.recycle();
            mLineBitmap2 = null;
        }
        if (mLineBitmap3 != null && !mLineBitmap3.isRecycled()) {
            mLineBitmap3.recycle();
            mLineBitmap3 = null;
        }
        if (mLineBitmap4 != null && !mLineBitmap4.isRecycled()) {
            mLineBitmap4.recycle();
            mLineBitmap4 = null;
        }
        if (mIWordBitmap != null && !mIWordBitmap.isRecycled()) {
            mIWordBitmap.recycle();
            mIWordBitmap = null;
        }
        if (mMissWordBitmap != null && !mMissWordBitmap.isRecycled()) {
            mMissWordBitmap.recycle();
            mMissWordBitmap = null;
        }
        if (mKissWordBitmap != null && !mKissWordBitmap.isRecycled()) {
            mKissWordBitmap.recycle();
            mKissWordBitmap = null;
        }
        if (mLoveWordBitmap != null && !mLoveWordBitmap.isRecycled()) {
            mLoveWordBitmap.recycle();
            mLoveWordBitmap = null;
        }
        if (mYouWordBitmap != null && !mYouWordBitmap.isRecycled()) {
            mYouWordBitmap.recycle();
            mYouWordBitmap = null;
        }
    }

    /**
     * 爱心动画需要再次播放或全部结束时的回调
     */
    public interface HeartAniAgainListener {
        void onShowLoveAnimAgain();

        void onLoveAnimFinish();
    }

    /**
     * Without a listener, mAnimCount never advances and neither callback fires, so each show
     * displays the same middle word.
     */
    public void setHeartAniAgainListener(HeartAniAgainListener heartAniAgainListener) {
        this.mHeartAniAgainListener = heartAniAgainListener;
    }
}
