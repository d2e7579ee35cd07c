/*
 * Draws a row of translucent dots over a SeekBar at given fractions of its track and reports taps
 * on them. setPointList stores the fractions and allocates one hit rectangle per fraction. Every
 * onDraw recomputes those rectangles from the current width and padding, then paints a circle at
 * each centre. On finger release, onTouchEvent tests the touch against the rectangles, records the
 * first match in mPointPos and passes that index to the listener, while the SeekBar still handles
 * the same event itself.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.belvilor.android.vertical_streetdance.R;

@Deprecated
public class AnchorPointSeekBar extends SeekBar {

    /**
     * Hit rectangles, index-aligned with mPointRates; they stay all-zero until the first draw, so
     * taps before then never match.
     */
    private RectF mPointRectFs[] = new RectF[0];
    private float mPointRates[] = new float[0];
    private Paint mPaint;
    private static final float POINT_WIDTH = 15f;
    private int mPointPos;
    private OnSeekBarPointClickListener mOnPointClickListener;

    public AnchorPointSeekBar(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white_translucent));
        mPaint.setAntiAlias(true);
    }

    public AnchorPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white_translucent));
        mPaint.setAntiAlias(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AnchorPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.white_translucent));
        mPaint.setAntiAlias(true);
    }

    /**
     * Rates are stored as given; each is a fraction of the track width between the paddings, so
     * 0.5 on a 400px view with 20px padding on each side gives a centre at 200px. One RectF is
     * made per rate so both arrays keep the same length.
     */
    public void setPointList(float[] pointList) {
        mPointRates = pointList;
        mPointRectFs = new RectF[pointList.length];
        for(int i = 0; i < pointList.length; i++) {
            mPointRectFs[i] = new RectF();
        }
    }

    public void setOnPointClickListener(OnSeekBarPointClickListener listener) {
        mOnPointClickListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculatePointF();
        drawCircle(canvas);
    }

    private void drawCircle(Canvas canvas) {
        for(RectF rectF : mPointRectFs) {
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), POINT_WIDTH, mPaint);
        }
    }

    private void calculatePointF() {
        for(int i = 0; i < mPointRates.length; i++) {
            RectF rectF = mPointRectFs[i];
            // Maps a fraction to an x inside the padded track: rate 0.25 on a 400px view with 20px
            // padding on each side gives 0.25 * 360 + 20 = 110px. The rectangle spans the full
            // view height.
            float centerX = mPointRates[i] * (getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingLeft();
            rectF.set(centerX - POINT_WIDTH / 2, 0, centerX + POINT_WIDTH / 2, getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Only the release counts as a tap; the event is still handed to super below, so
                // the SeekBar's own touch handling runs as well.
                if(containsPoint(event.getX(), event.getY())) {
                    if(mOnPointClickListener != null) {
                        mOnPointClickListener.onSeekBarPointClick(mPointPos);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private boolean containsPoint(float x, float y) {
        boolean contains = false;
        int size = mPointRectFs.length;
        // Scans in array order and stops at the first hit, so where the widened rectangles
        // overlap, the lower index wins.
        for(int i = 0; i < size; i++) {
            RectF rectF = mPointRectFs[i];
            contains = contains(rectF, x, y);
            if(contains) {
                mPointPos = i;
                break;
            }
        }
        return contains;
    }

    private boolean contains(RectF rectF, float x, float y) {
        // Empty or not-yet-computed rectangles never match. Otherwise the box is widened by 10px
        // on each side, so a dot at x=110 (rect 102.5 to 117.5) accepts x from 92.5 up to, but not
        // including, 127.5.
        return rectF.left < rectF.right && rectF.top < rectF.bottom
                && x >= rectF.left - 10 && x < rectF.right + 10
                && y >= rectF.top - 10 && y < rectF.bottom + 10;
    }

    public interface OnSeekBarPointClickListener {
        void onSeekBarPointClick(int position);
    }
}
