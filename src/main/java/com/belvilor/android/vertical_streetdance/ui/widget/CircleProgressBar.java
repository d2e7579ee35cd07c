/*
 * Draws a ring-shaped progress indicator: a light grey full circle, with a blue arc over it whose
 * sweep is progress divided by max, starting at twelve o'clock and running clockwise. Either
 * setter stores its value and invalidates, so the next onDraw recomputes the arc from both values.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;

/**
 * Round progress bar: a grey ring with the done part drawn over it, clockwise from the top.
 */
public class CircleProgressBar extends View {
	/**
	 * One stroke-style paint serves both arcs, and onDraw switches its colour before each one.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMaxProgress = 100;
	private int mProgress;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		// The stroke is 3dp wide, so on a density 2 screen it is 6px.
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public int getMaxProgress() {
		return mMaxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A stroke is centred on its path, so the oval is inset by half the stroke width; without
		// the inset, the outer half of the ring would be clipped at the view edge.
		float half = mPaint.getStrokeWidth() / 2;
		mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		if (mMaxProgress > 0) {
			mPaint.setColor(getResources().getColor(R.color.blue_normal));
			// A start angle of -90 is twelve o'clock. Progress above max is capped, so the arc
			// never passes a full turn: 25 of 100 sweeps 90 degrees, and 150 of 100 sweeps 360.
			// The max > 0 check above prevents division by zero and leaves only the grey ring.
			canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress, false, mPaint);
		}
	}
}
