/*
 * Two-state switch drawn from three bitmaps: an on background, an off background and a sliding
 * knob. Finger moves record mCurrentX, and each ACTION_UP toggles the state through setChecked,
 * which notifies the OnChangedListener; setCheckedNoCallback sets the same fields without
 * notifying. onDraw chooses the background by whether mCurrentX has reached half the on-background
 * width. It then places the knob at the side matching mCurrentStats, or under the finger while
 * sliding, and clamps it inside the background.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 开关
 */
public class SlipButton extends View implements View.OnTouchListener {

    // 判断当前开关状态
    private boolean mCurrentStats;
    // 用于判断是否是滑动操作
    private boolean mIsOnSlip;
    // flag：如果设置已开状态，因为不能确定控件宽度，这里通过onDraw中获取宽度动态设置远点即可
    private boolean flag;
    // 当前的x坐标
    private float mCurrentX;

    /**
     * When false, onTouch ignores events but still returns true, so touches are consumed and the
     * switch cannot be toggled by hand.
     */
    private boolean isNeedSwitch = true;

    // 开关打开时候的背景
    private Bitmap mBgOn;
    // 开关关闭时候的背景
    private Bitmap mBgOff;
    // 滑动时候左右滑动的图片
    private Bitmap mBgSlip;

    private Matrix mMatrix;
    private Paint mPaint;
    private OnChangedListener mChangeListener;

    // 显示打开时候的去的矩形
    private Rect mOn;
    // 显示关闭时候的去的矩形
    private Rect mOff;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化图片资源
        mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_alpha);
        // 滑块显示区域
        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff.getWidth(), mBgSlip.getHeight());
        mMatrix = new Matrix();
        mPaint = new Paint();
        setOnTouchListener(this);
    }

    /**
     * 是否可以切换状态
     */
    public void isNeedSwitch(boolean needSwitch) {
        this.isNeedSwitch = needSwitch;
    }

    /**
     * 获取当前的状态
     */
    public boolean getCurrentState() {
        return this.mCurrentStats;
    }


    /**
     * 设置当前开关的状态
     */
    public void setChecked(boolean checked) {
        // false 滑块在左侧，true滑块在右侧
        if (checked) {
            flag = true;
            mCurrentStats = true;
            // Half the on-background width is exactly the threshold onDraw tests, so the on
            // background is drawn; integer division is used, so a width of 101 gives 50.
            mCurrentX = mBgOn.getWidth() / 2;
        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0.0f;
        }
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.onChanged(this, mCurrentStats);
        }
    }


    /**
     * 设置当前开关的状态
     */
    public void setCheckedNoCallback(boolean checked) {
        // false 滑块在左侧，true滑块在右侧
        if (checked) {
            flag = true;
            mCurrentStats = true;
            mCurrentX = mBgOn.getWidth() / 2;
        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0.0f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x;
        // Re-applies the checked position at draw time and clears flag, so the on position holds
        // even if mCurrentX changed between setChecked(true) and the draw.
        if (flag) {
            mCurrentX = mBgOn.getWidth() / 2;
            flag = false;
        }
        if (mCurrentX < mBgOn.getWidth() / 2) {
            canvas.drawBitmap(mBgOff, mMatrix, mPaint);

        } else {
            canvas.drawBitmap(mBgOn, mMatrix, mPaint);
        }
        if (mIsOnSlip) {
            // 是否是在滑动状态,
            if (mCurrentX >= mBgOn.getWidth()) {
                x = mBgOn.getWidth() - mBgSlip.getWidth() / 2;
            } else {

                x = mCurrentX - mBgSlip.getWidth() / 2;
            }
        } else {
            // When not sliding, the knob snaps to mOff.left when checked and to mOn.left when
            // unchecked.
            if (mCurrentStats) {
                // 根据当前的状态设置滑块的x坐标
                x = mOff.left;
            } else {
                x = mOn.left;
            }
        }

        // 对滑块滑动进行异常处理，不能让滑块出了开关背景区域

        if (x < 0) {
            x = 0;
        } else if (x > mBgOn.getWidth() - mBgSlip.getWidth()) {
            x = mBgOn.getWidth() - mBgSlip.getWidth();

        }
        // By here x lies within 0 to background width minus knob width; with widths 100 and 40, an
        // x of 75 is drawn at 60 and an x of -5 at 0.
        canvas.drawBitmap(mBgSlip, x, 0, mPaint);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isNeedSwitch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;

                // Each release toggles regardless of drag direction, because setChecked overwrites
                // the mCurrentX recorded during ACTION_MOVE.
                case MotionEvent.ACTION_UP:
                    setChecked(!mCurrentStats);
                    break;

                // Only stores the finger position; with no invalidate here, the new position is
                // drawn on the next redraw.
                case MotionEvent.ACTION_MOVE:
                    //当前滑动的x坐标为
                    mCurrentX = event.getX();
                    break;
                default:
                    break;

            }
        }
        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;

    }

    /**
     * 为SlipButton设置监听器，供开关状态发生变化时触发
     */
    public void setOnChangedListener(OnChangedListener l) {
        mChangeListener = l;
    }

    /**
     * 监听器，当开关状态发生变化时，触发该接口
     */
    public interface OnChangedListener {
        public void onChanged(View view, boolean checkState);
    }
}
