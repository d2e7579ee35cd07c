/*
 * Splits its height into 27 equal cells, one per entry of LETTERS, and draws each letter centred
 * in its cell with mChoose highlighted. onTouchEvent maps the finger's y to a cell index and
 * reports it to the listener and the optional tip TextView only when it changes. Up or cancel
 * clears the highlight, the background and the tip.
 */
package com.belvilor.android.vertical_streetdance.im.widget.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;

/**
 * The A to Z (and #) index bar beside the friend list. Touching or sliding over it reports the
 * letter under the finger and shows it in the tip view until the finger is lifted.
 */
public class SideBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private OnLetterChangedListener mListener;
	private TextView mLetterTip;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is touched; any other value is an index into LETTERS.
	 */
	private int mChoose = -1;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(ScreenUtil.dip2px(getContext(), 11));
	}

	public void setOnLetterChangedListener(OnLetterChangedListener listener) {
		mListener = listener;
	}

	public void setLetterTip(TextView letterTip) {
		mLetterTip = letterTip;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#0099FF") : Color.parseColor("#666666"));
			// drawText takes a baseline, so subtracting half of ascent plus descent centres the
			// glyph on the cell's middle.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 540 each cell is 20 px, so y = 105 gives index 5, "F". A y at or past the
		// bottom gives 27 and is dropped below, while a slightly negative y truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mChoose = -1;
				setBackgroundColor(Color.TRANSPARENT);
				if (mLetterTip != null) {
					mLetterTip.setVisibility(View.GONE);
				}
				break;
			default:
				setBackgroundColor(Color.parseColor("#20000000"));
				// Moves within the same cell are ignored, so the listener fires once per letter
				// change.
				if (index != mChoose && index >= 0 && index < LETTERS.length) {
					mChoose = index;
					if (mListener != null) {
						mListener.onTouchingLetterChanged(LETTERS[index]);
					}
					if (mLetterTip != null) {
						mLetterTip.setText(LETTERS[index]);
						mLetterTip.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		invalidate();
		// Consumes every event, so the moves and the final up keep arriving here.
		return true;
	}

	public interface OnLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
