/*
 * Draws the selection overlay from state its owner pushes in. Pixel margins set the range's edges,
 * startTime and endTime give its span in ms, and the line position places the play marker. The
 * margin and line setters redraw at once, while the time, minimum-margin and frame-thickness
 * setters only store values and take effect on the next redraw. getLineX and onDraw share the same
 * mapping, so the owner can read the marker's x exactly as it will be painted.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the thumbnail strip: dims what lies outside the chosen range (left and right margins
 * in pixels), frames the range and draws the play line. The range spans startTime to endTime (ms),
 * so a play position maps linearly to a pixel inside it.
 */
public class SelectionView extends View {

	private Paint mMaskPaint = new Paint();
	private Paint mFramePaint = new Paint();
	private Paint mLinePaint = new Paint();
	private int mLeftMargin;
	private int mRightMargin;
	/**
	 * Only stored for the owner to read back through getMinRightMargin; drawing here does not use
	 * it.
	 */
	private int mMinRightMargin;
	private int mMargin;
	private int mStartTime;
	private int mEndTime;
	/**
	 * -1 means no line: clearLine restores it, and onDraw then skips the marker.
	 */
	private long mLinePosition = -1;

	public SelectionView(Context context) {
		super(context);
		init();
	}

	public SelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mMaskPaint.setColor(Color.parseColor("#99000000"));
		mFramePaint.setColor(Color.parseColor("#FFD200"));
		mLinePaint.setColor(Color.WHITE);
	}

	/**
	 * Colour (a colour resource) of the area outside the range.
	 */
	public void setBackground(int colorResId) {
		mMaskPaint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	public void setStartTime(int startTime) {
		mStartTime = startTime;
	}

	public void setEndTime(int endTime) {
		mEndTime = endTime;
	}

	public void setLeftMargin(int leftMargin) {
		mLeftMargin = leftMargin;
		invalidate();
	}

	public int getLeftMargin() {
		return mLeftMargin;
	}

	public void setRightMargin(int rightMargin) {
		mRightMargin = rightMargin;
		invalidate();
	}

	public void setMinRightMargin(int minRightMargin) {
		mMinRightMargin = minRightMargin;
	}

	public int getMinRightMargin() {
		return mMinRightMargin;
	}

	/**
	 * Thickness of the frame (the width of the drag handles).
	 */
	public void setMargin(int margin) {
		mMargin = margin;
	}

	/**
	 * Width of the chosen range in pixels; 0 before layout.
	 */
	public int getCurrentWidth() {
		// Clamped at 0, so margins wider than the view never give a negative span.
		return Math.max(0, getWidth() - mLeftMargin - mRightMargin);
	}

	public void setLinePosition(long position) {
		mLinePosition = position;
		invalidate();
	}

	public void clearLine() {
		mLinePosition = -1;
		invalidate();
	}

	/**
	 * x of the play line, or the start of the range when there is none.
	 */
	public float getLineX() {
		// A range of zero or negative length cannot be divided by, so the line falls back to the
		// range start.
		if (mLinePosition < 0 || mEndTime <= mStartTime) {
			return mLeftMargin;
		}
		// The position is clamped into the range, so times outside it pin the line to an edge
		// instead of drawing it over the mask.
		long pos = Math.max(mStartTime, Math.min(mEndTime, mLinePosition));
		// Example: start 0, end 10000, width 300, margins 20 and 40 give a 240 px span. Position
		// 2500 maps to 20 + 2500 × 240 / 10000 = 80.
		return mLeftMargin + (pos - mStartTime) * (float) getCurrentWidth() / (mEndTime - mStartTime);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// x where the right mask begins; the frame runs from mLeftMargin to here.
		int right = width - mRightMargin;
		canvas.drawRect(0, 0, mLeftMargin, height, mMaskPaint);
		canvas.drawRect(right, 0, width, height, mMaskPaint);
		// Frame thickness is an eighth of mMargin and at least 1 px: mMargin 40 gives 5 px, and
		// mMargin 0 still gives 1 px.
		float frame = Math.max(1, mMargin / 8f);
		canvas.drawRect(mLeftMargin, 0, right, frame, mFramePaint);
		canvas.drawRect(mLeftMargin, height - frame, right, height, mFramePaint);
		if (mLinePosition >= 0) {
			float x = getLineX();
			// A 2 px marker centred on the line x.
			canvas.drawRect(x - 1, 0, x + 1, height, mLinePaint);
		}
	}
}
