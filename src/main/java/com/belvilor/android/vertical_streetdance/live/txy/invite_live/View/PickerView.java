/*
 * A single-column number wheel: setDateType or refreshDayList fills mData with a run of
 * consecutive values and sets mSelected to an index in it. onDraw paints up to five rows around
 * that index, shifted by the live drag offset mMoveLen. onTouchEvent turns drag distance into
 * index steps and reports the centered value when the finger lifts. Call setDateType before any
 * touch or refreshDayList, so that the list and the type passed to the listener are set.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wheel for one part of a date: dragging up or down moves the choice one value per row, and the
 * listener hears the chosen value when the finger lifts. Date types: 0 month, 1 day, 2 hour,
 * 3 minute. It starts on the current time.
 */
public class PickerView extends View {

	/**
	 * Receives the date type last passed to setDateType and the value under the center row, once
	 * per lift or cancel while the list is not empty.
	 */
	public interface onSelectListener {
		void onSelect(int dateType, int value);
	}

	/**
	 * Rows visible at once; rowHeight divides the view height by this, and onDraw paints offsets
	 * -2 to 2 around the selection.
	 */
	private static final int SHOWN_ROWS = 5;

	private final List<Integer> mData = new ArrayList<>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index into mData of the centered value, not the value itself; fill stores value minus range
	 * start, so minute 7 in 0..59 gives 7 and day 7 in 1..31 gives 6.
	 */
	private int mSelected;
	private int mDateType;
	/**
	 * Drag distance in pixels not yet turned into index steps; kept within about half a row while
	 * more values remain, and reset to 0 on lift.
	 */
	private float mMoveLen;
	private float mLastY;
	private onSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	public void setDateType(int dateType) {
		mDateType = dateType;
		Calendar cal = Calendar.getInstance();
		switch (dateType) {
		case 0:
			fill(1, 12, cal.get(Calendar.MONTH) + 1);
			break;
		case 1:
			// Uses the length of the current month, so refreshDayList has to be called when
			// another month is chosen.
			fill(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), cal.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			fill(0, 23, cal.get(Calendar.HOUR_OF_DAY));
			break;
		// Any type other than 0, 1 or 2 is treated as minutes.
		default:
			fill(0, 59, cal.get(Calendar.MINUTE));
			break;
		}
		invalidate();
	}

	/**
	 * Rebuilds the days for the given month of this year; a chosen day past the month's end moves
	 * to the last day.
	 */
	public void refreshDayList(int month) {
		Calendar cal = Calendar.getInstance();
		// The day is set to 1 before the month, so moving from the 31st into a shorter month does
		// not roll over into the month after it.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.MONTH, month - 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The old day is read before fill clears the list, then clamped to the new length, so day
		// 31 becomes 30 in a 30-day month; an empty list falls back to day 1.
		fill(1, days, Math.min(mData.isEmpty() ? 1 : mData.get(mSelected), days));
		invalidate();
	}

	private void fill(int from, int to, int selectedValue) {
		mData.clear();
		for (int i = from; i <= to; i++) {
			mData.add(i);
		}
		mSelected = selectedValue - from;
	}

	private float rowHeight() {
		// Before layout the height is 0, so a 36dp row is used to keep the drag thresholds
		// nonzero.
		return getHeight() > 0 ? (float) getHeight() / SHOWN_ROWS : getResources().getDisplayMetrics().density * 36;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float rowHeight = rowHeight();
		float centerY = getHeight() / 2f;
		for (int offset = -SHOWN_ROWS / 2; offset <= SHOWN_ROWS / 2; offset++) {
			// Rows past either end of the list are skipped, so near the first or last value fewer
			// than five rows are drawn.
			int index = mSelected + offset;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			float y = centerY + offset * rowHeight + mMoveLen;
			// Rows shrink and fade with their distance from the middle.
			float scale = 1 - Math.min(1f, Math.abs(y - centerY) / (rowHeight * 3));
			// Scale runs from 1 at the center to 0 three rows away, so text size runs from 0.6 to
			// 0.35 of a row and alpha from 255 to 80; one row off with no drag gives scale 2/3,
			// size about 0.52 rows and alpha 196.
			mPaint.setTextSize(rowHeight * (0.35f + 0.25f * scale));
			mPaint.setColor(offset == 0 ? 0xFF333333 : 0xFF999999);
			mPaint.setAlpha((int) (80 + 175 * scale));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// The baseline moves by half of ascent plus descent so the digits center on y; %02d
			// pads, so 5 shows as 05.
			canvas.drawText(String.format("%02d", mData.get(index)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Each half row crossed moves the index once and takes a full row off the offset: with
			// 40px rows, a 50px drag down moves one step and leaves 10px, drawn as the next row
			// easing in. At either end the offset is not trimmed.
			float rowHeight = rowHeight();
			// Dragging down shows earlier values, dragging up later ones; the ends do not wrap.
			while (mMoveLen > rowHeight / 2 && mSelected > 0) {
				mSelected--;
				mMoveLen -= rowHeight;
			}
			while (mMoveLen < -rowHeight / 2 && mSelected < mData.size() - 1) {
				mSelected++;
				mMoveLen += rowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The leftover offset is dropped so the wheel snaps to the row under the center, and
			// that value is reported.
			mMoveLen = 0;
			invalidate();
			if (mSelectListener != null && !mData.isEmpty()) {
				mSelectListener.onSelect(mDateType, mData.get(mSelected));
			}
			break;
		default:
			break;
		}
		// Returning true for every action, DOWN included, keeps the MOVE and UP events coming to
		// this view.
		return true;
	}
}
