/*
 * Circular record button that draws a translucent outer ring, an inner disc and a progress arc,
 * plus a pause icon while recording. Clicks cycle PREPARE → RECORDING → PAUSE → RECORDING and
 * report each change to OnGestureListener. END is reached only through setProgress once progress
 * reaches the max, and a click in END does nothing. closeButton resets to PREPARE and clears the
 * arc. Geometry is worked out once from the first measured width and reused for both axes.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;

public class RecordedButton extends View implements View.OnClickListener {
    private static final int RECORD_PREPARE = 0;
    private static final int RECORD_RECORDING = 1;
    private static final int RECORD_PAUSE = 2;
    private static final int RECORD_END = 3;
    /**
     * 外圈画笔
     */
    private Paint mPaint;

    /**
     * 进度画笔
     */
    private Paint mPaintProgress;

    /**
     * -1 marks "not yet measured", so the sizes in onMeasure are set only on the first pass.
     */
    private int measuredWidth = -1;

    /**
     * 外圈半径
     */
    private float mRadius1;

    /**
     * 内圈半径
     */
    private float mRadius2;
    /**
     * 内圈背景颜色
     */
    private int mColorTGray;

    /**
     * 外圈背景颜色
     */
    private int mColorTWhite;

    /**
     * 进度条 宽度
     */
    private int mDp5;
    /**
     * 进度条圆弧
     */
    private RectF mOval;

    /**
     * 圆弧大小,360°为一圈
     */
    private float mGirth;

    /**
     * 进度最大值
     */
    private int mProcessMax;
    /**
     * 暂停按钮 图片
     */
    private Bitmap mStopBitmap;

    /**
     * One of the four RECORD_* constants; starts at RECORD_PREPARE.
     */
    private int recordStatus;

    private OnGestureListener onGestureListener;

    public RecordedButton(Context context) {
        super(context);
        init();
    }

    public RecordedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDp5 = (int) getResources().getDimension(R.dimen.margin5);
        mColorTWhite = getResources().getColor(R.color.white_translucent);
        mColorTGray = getResources().getColor(R.color.transparent_light);
        mStopBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_record_video_pause)).getBitmap();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        mPaintProgress.setColor(getResources().getColor(R.color.blue_normal));
        mPaintProgress.setStrokeWidth(mDp5);
        mPaintProgress.setStyle(Paint.Style.STROKE);
        recordStatus = RECORD_PREPARE;
        setOnClickListener(this);
    }

    public void setOnGestureListener(OnGestureListener onGestureListener){
        this.onGestureListener = onGestureListener;
    }

    public boolean isRecordEnd() {
        return recordStatus == RECORD_END;
    }

    public boolean isPrepared() {
        return recordStatus == RECORD_PREPARE;
    }


    public boolean isRecording() {
        return recordStatus == RECORD_RECORDING;
    }

    public boolean isRecordPause() {
        return recordStatus == RECORD_PAUSE;
    }
    
    public void pauseRecord() {
        recordStatus = RECORD_PAUSE;
        invalidate();
    }
    public void resumeRecord() {
        recordStatus = RECORD_RECORDING;
        invalidate();
    }
    
    public void closeButton() {
        recordStatus = RECORD_PREPARE;
        mGirth = 0;
        invalidate();
    }

    public void setMax(int max){
        mProcessMax = max;
    }

    public void setProgress(float progress){
        // Float division by mProcessMax, so setMax needs a positive value first.
        float ratio = progress/mProcessMax;
        // Scales to 370° rather than 360°: ratio 0.5 gives 185°, and ratio 1 sweeps a full circle.
        mGirth = 370 * ratio;
        invalidate();

        // Every call with ratio at or above 1 sets END and calls onEnd again.
        if (ratio >= 1){
            recordStatus = RECORD_END;
            if (onGestureListener != null){
                onGestureListener.onEnd();
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuredWidth == -1){
            measuredWidth = getMeasuredWidth();
            // Integer halving, then a slightly smaller inner radius. Width 220 gives an outer
            // radius of 110 and an inner radius of 100.
            mRadius1 = measuredWidth / 2;
            mRadius2 = measuredWidth / 2.2f;
            mOval = new RectF();
            // Insets the arc bounds by half the stroke width so the stroke stays inside the view.
            // With mDp5 = 10 and width 220 the bounds run from 5 to 215.
            mOval.left = mDp5 / 2 ;
            mOval.top = mDp5 / 2;
            mOval.right = measuredWidth - mDp5 / 2;
            mOval.bottom = measuredWidth - mDp5 / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //外圈
        mPaint.setColor(mColorTWhite);
        canvas.drawCircle(measuredWidth / 2, measuredWidth / 2, mRadius1, mPaint);
        //中心圈
        mPaint.setColor(mColorTGray);
        canvas.drawCircle(measuredWidth / 2, measuredWidth / 2, mRadius2, mPaint);

        // Starts at 270°, the top of the circle, and sweeps clockwise by mGirth.
        canvas.drawArc(mOval, 270, mGirth, false, mPaintProgress);

        if (recordStatus == RECORD_RECORDING) {
            // Centers the icon. Width 220 and bitmap width 60 give offset 80 on both axes.
            int wh = (measuredWidth - mStopBitmap.getWidth()) / 2;
            canvas.drawBitmap(mStopBitmap, wh, wh, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the first three states respond to clicks; RECORD_END falls through with no change.
        switch (recordStatus) {
            case RECORD_PREPARE:
                recordStatus = RECORD_RECORDING;
                if (onGestureListener != null){
                    onGestureListener.onStart();
                }
                break;
            case RECORD_RECORDING:
                pauseRecord();
                if (onGestureListener != null){
                    onGestureListener.onPause();
                }
                break;
            case RECORD_PAUSE:
                resumeRecord();
                if (onGestureListener != null){
                    onGestureListener.onResume();
                }
                break;
        }
    }

    public interface OnGestureListener{
        void onStart();
        void onPause();
        void onEnd();
        void onResume();
    }
}
