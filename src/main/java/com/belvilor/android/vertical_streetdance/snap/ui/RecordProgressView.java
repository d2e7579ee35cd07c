/*
 * Draws segmented recording progress from a MediaRecordObject that it reads but never changes.
 * setData supplies the segments and setMaxDuration sets both bounds; each onDraw scales every
 * part's current length against the maximum. No setter here calls invalidate, so the owner must
 * trigger redraws as recording advances.
 */
package com.belvilor.android.vertical_streetdance.snap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.vertical_streetdance.snap.model.MediaRecordObject;

/**
 * Progress bar of a segmented recording: each segment is drawn in proportion to the maximum length,
 * with a gap between segments; a segment marked for deletion is red, and a white tick marks the
 * minimum length.
 */
public class RecordProgressView extends View {

	private static final int GAP = 2;
	private Paint mProgressPaint = new Paint();
	private Paint mRemovePaint = new Paint();
	private Paint mMinPaint = new Paint();
	private MediaRecordObject mMediaRecordObject;
	private int mMinDuration;
	private int mMaxDuration;

	public RecordProgressView(Context context) {
		super(context);
		init();
	}

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mProgressPaint.setColor(Color.parseColor("#FFD200"));
		mRemovePaint.setColor(Color.parseColor("#FF4A4A"));
		mMinPaint.setColor(Color.WHITE);
		setBackgroundColor(Color.parseColor("#66000000"));
	}

	public void setData(MediaRecordObject mediaRecordObject) {
		mMediaRecordObject = mediaRecordObject;
	}

	public void setMaxDuration(int minDuration, int maxDuration) {
		mMinDuration = minDuration;
		mMaxDuration = maxDuration;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Without a positive maximum the scaling below would divide by zero, and with zero width
		// there is nothing to draw.
		if (mMaxDuration <= 0 || width == 0) {
			return;
		}
		float left = 0;
		if (mMediaRecordObject != null) {
			for (MediaRecordObject.MediaPart part : mMediaRecordObject.getMediaParts()) {
				// Example: width 300, max 15000, a 5000 ms part gives 100 px. right is capped at
				// the width, so a total past the maximum never runs off the bar.
				float right = Math.min(width, left + part.getDuration() * (float) width / mMaxDuration);
				canvas.drawRect(left, 0, right, height, part.remove ? mRemovePaint : mProgressPaint);
				// After the loop, left sits one GAP past the last segment, so the tick test below
				// counts that gap.
				left = right + GAP;
			}
		}
		// Example: min 3000, width 300, max 15000 puts the tick at x 60. It is drawn only while
		// progress plus trailing gap is short of it, and it disappears once reached.
		float minX = mMinDuration * (float) width / mMaxDuration;
		if (left < minX) {
			canvas.drawRect(minX, 0, minX + GAP, height, mMinPaint);
		}
	}
}
