/*
 * Shows one seat's price setting as a read-only seek bar, with plus and minus buttons and labels
 * for the current, minimum and maximum amount. The bar holds the offset from the minimum, not the
 * amount itself. setSeatSetting maps the SeatSetting range onto 0..(max − min), addPrice and
 * minusPrice move that offset by a fixed step, and getCurrentValue adds the minimum back.
 * setSeatSetting must be called before the step methods or getCurrentValue, since all of them read
 * mSeatSetting.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.model.SeatSetting;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;

public class OnMicSeatItemView extends RelativeLayout {

    /**
     * Field initializers run after the RelativeLayout constructor returns, so getContext() already
     * holds the passed context; the cast throws ClassCastException unless that context is an
     * AvLiveActivity.
     */
    private AvLiveActivity mActivity = (AvLiveActivity)getContext();
    private SeekBar mSeekBar;
    private SeatSetting mSeatSetting;
    public ImageView mPlusIv;
    public ImageView mMinusIv;
    public TextView mCurrentDiamondTv;
    public TextView mMinDiamondTv;
    public TextView mMaxDiamondTv;
    public TextView mSeatTitleTv;

    public OnMicSeatItemView(Context context) {
        super(context);
        LayoutInflater.from(mActivity)
                .inflate(R.layout.include_online_seat_item, this);
        mSeekBar = (SeekBar)findViewById(R.id.v_seekbar);
        mPlusIv = (ImageView)findViewById(R.id.iv_plus);
        mMinusIv = (ImageView)findViewById(R.id.iv_minus);
        mCurrentDiamondTv = (TextView)findViewById(R.id.tv_current_diamond);
        mMinDiamondTv = (TextView)findViewById(R.id.tv_min_diamond);
        mMaxDiamondTv = (TextView)findViewById(R.id.tv_max_diamond);
        mSeatTitleTv = (TextView)findViewById(R.id.tv_seat_title);

        // The bar cannot be dragged; its position changes only through setSeatSetting, addPrice
        // and minusPrice.
        mSeekBar.setEnabled(false);
    }

    public OnMicSeatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(mActivity)
                .inflate(R.layout.include_online_seat_item, this);
        mSeekBar = (SeekBar)findViewById(R.id.v_seekbar);
        mPlusIv = (ImageView)findViewById(R.id.iv_plus);
        mMinusIv = (ImageView)findViewById(R.id.iv_minus);
        mCurrentDiamondTv = (TextView)findViewById(R.id.tv_current_diamond);
        mMinDiamondTv = (TextView)findViewById(R.id.tv_min_diamond);
        mMaxDiamondTv = (TextView)findViewById(R.id.tv_max_diamond);
        mSeatTitleTv = (TextView)findViewById(R.id.tv_seat_title);
        mSeekBar.setEnabled(false);
    }

    public OnMicSeatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(mActivity)
                .inflate(R.layout.include_online_seat_item, this);
        mSeekBar = (SeekBar)findViewById(R.id.v_seekbar);
        mPlusIv = (ImageView)findViewById(R.id.iv_plus);
        mMinusIv = (ImageView)findViewById(R.id.iv_minus);
        mCurrentDiamondTv = (TextView)findViewById(R.id.tv_current_diamond);
        mMinDiamondTv = (TextView)findViewById(R.id.tv_min_diamond);
        mMaxDiamondTv = (TextView)findViewById(R.id.tv_max_diamond);
        mSeatTitleTv = (TextView)findViewById(R.id.tv_seat_title);
        mSeekBar.setEnabled(false);
    }

    public void setSeatSetting(SeatSetting seatSetting, String title) {
        mSeatSetting = seatSetting;
        mSeatTitleTv.setText(title);
        // mSeatSetting is assigned first because setMaxProgress and setProgress clamp against it.
        // Example: min 100, max 1000 and current 300 give a bar maximum of 900 and a progress of
        // 200.
        setMaxProgress(seatSetting.maxWadiamond - seatSetting.minWadiamond);
        setProgress(seatSetting.currentWadiamond - seatSetting.minWadiamond);
        mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.currentWadiamond));
        mMinDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond));
        mMaxDiamondTv.setText(String.valueOf(mSeatSetting.maxWadiamond));
    }

    public void setViewOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so any earlier listener stays in place. The listener
        // receives the tapped view, which it can compare with the public mPlusIv and mMinusIv.
        if (listener != null) {
            mPlusIv.setOnClickListener(listener);
            mMinusIv.setOnClickListener(listener);
        }
    }

    /**
     * Clamps the requested bar maximum to 0..(max − min); a negative range, such as max below min,
     * gives a maximum of 0.
     */
    private void setMaxProgress(int diff) {
        if (diff <= 0) {
            diff = 0;
        } else {
            if (diff > mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond) {
                diff = mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond;
            }
        }
        mSeekBar.setMax(diff);

    }

    private void setProgress(int diff) {
        if (diff < 0) {
            diff = 0;
        } else {
            if (diff > mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond) {
                diff = mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond;
            }
        }
        mSeekBar.setProgress(diff);
    }

    public void addPrice() {
        // The step is the seat's maximum times changeStep, truncated by the int cast. With max
        // 1000 and changeStep 0.1 the step is 100, so progress 850 becomes 950, is clamped to 900,
        // and the label shows 100 + 900 = 1000.
        int currendDiamond = mSeekBar.getProgress() +
                (int)(mSeatSetting.maxWadiamond * mSeatSetting.changeStep);
        if (currendDiamond > mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond) {
            currendDiamond = mSeatSetting.maxWadiamond - mSeatSetting.minWadiamond;
        }
        setProgress(currendDiamond);

        // 显示到UI
        mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond + currendDiamond));
    }

    public void minusPrice() {
        // Uses the same step as addPrice but stops at offset 0: progress 50 minus a step of 100 is
        // −50, which becomes 0, so the label shows the minimum.
        int currendDiamond = mSeekBar.getProgress() -
                (int)(mSeatSetting.maxWadiamond * mSeatSetting.changeStep);
        if (currendDiamond < 0) {
            currendDiamond = 0;
        }
        setProgress(currendDiamond);
        // 显示到UI
        mCurrentDiamondTv.setText(String.valueOf(mSeatSetting.minWadiamond + currendDiamond));
    }

    public int getCurrentValue() {
        // Converts the bar offset back to an amount, so the result lies between the minimum and
        // the maximum whenever max is not below min.
        return mSeekBar.getProgress() + mSeatSetting.minWadiamond;
    }
}
