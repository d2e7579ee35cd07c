/*
 * Draws a horizontal time ruler under a video crop area, with one tick per second from 0 to a
 * maximum second count, and a taller, wider tick with a number label every fifth second. Each
 * constructor calls init once to build the paints and convert the dp/sp sizes to pixels. onLayout
 * records the view size, and setPosition clamps the second count, derives the pixel spacing
 * between ticks from that recorded width, and requests a redraw. Because the spacing is computed
 * from mWidth, setPosition gives the intended layout only after onLayout has run.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 视频时间轴裁剪指示
 */
public class SnapCropTimeLineView extends View {

    private int mLeftPadding;//左边距离屏幕边距

    private int mBigLineWidth;

    private int mSmallLineWidth;

    private int mWidth;

    private int mHeight;

    private TextPaint mTextPaint;

    private float mTextHeight;

    private Paint mLinePaint;

    private int mLineDivider;

    private int mMaxSecond;

    public SnapCropTimeLineView(Context context) {
        super(context);
        init();
    }

    public SnapCropTimeLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SnapCropTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(121)
    public SnapCropTimeLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private float getTextSize(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    private float dpToPx(float pt) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pt, getResources().getDisplayMetrics());
    }

    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setColor(getResources().getColor(R.color.text_color_third_main));
        mLinePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(getResources().getColor(R.color.text_color_third_main));
        mTextPaint.setTextSize(getTextSize(12));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLeftPadding = (int) dpToPx(10);
        mBigLineWidth = (int)dpToPx(2);
        mSmallLineWidth = (int)dpToPx(1);
        // Used as the y baseline for the labels: the advance width of one digit "0" plus 5dp,
        // which keeps the digits just below the top edge.
        mTextHeight = Layout.getDesiredWidth("0", mTextPaint)+dpToPx(5);
    }

    public void setPosition(int maxSecond, int videoMaxDuration){
        // Takes the smaller of the two limits, so maxSecond 60 with a 15-second video gives 15; a
        // result of zero or less falls back to 30 ticks.
        mMaxSecond = maxSecond<=videoMaxDuration?maxSecond:videoMaxDuration;
        if(mMaxSecond <= 0){
            mMaxSecond = 30;//  小于等于0时 默认为30
        }
        // Integer division, so any leftover pixels are left empty at the right end: a width of
        // 1080 with a 30px padding and 15 seconds gives (1080 - 60) / 15 = 68px per second.
        mLineDivider = (mWidth - mLeftPadding*2)/ mMaxSecond;
        invalidate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
    }

    /**
     * 画刻度线
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas) {
        // One more than the second count, so ticks are drawn at both 0 and the final second.
        int len = mMaxSecond + 1;

        for (int i = 0; i < len; i++) {
            boolean isPoint = isPoint(i);
            int left;
            if(i == 0){
                left = mLeftPadding;
            }else{
                left = mLineDivider * i + mLeftPadding;
            }

            if(isPoint){
                canvas.drawText(String.valueOf(i),left,
                        mTextHeight, mTextPaint);
            }
            // Labelled ticks start at half the view height and the others at two thirds of it
            // (mHeight / 1.5), so major ticks are taller; both reach the bottom edge and are 2dp
            // or 1dp wide.
            canvas.drawRect(left,isPoint?(float)(mHeight/2):mHeight/1.5f,
                    left+(isPoint?mBigLineWidth:mSmallLineWidth), mHeight, mLinePaint);
        }
    }

    private boolean isPoint(int i) {
        // i % 5 == 0 already holds for 0, so this is true for 0, 5, 10 and so on.
        return i == 0 || i % 5 == 0 ;
    }
}
