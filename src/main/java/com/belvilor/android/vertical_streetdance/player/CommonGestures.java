/*
 * Feeds each touch event first to a ScaleGestureDetector and then to a GestureDetector, whose
 * inner listeners turn detector callbacks into TouchListener calls. The flags mGestureBegun and
 * mDoubleTap are shared: onDown sets the first, onDoubleTap the second, and onTouchEvent reports
 * onGestureEnd on up or cancel, then clears both. While no TouchListener is set, onTouchEvent
 * returns false and feeds neither detector, which is why the inner listeners can call it without a
 * check.
 */
package com.belvilor.android.vertical_streetdance.player;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touches on the player into player gestures: a vertical slide on the left half (brightness)
 * or right half (volume), a horizontal slide (seek), taps, a long press and a pinch. Slide amounts
 * are fractions of the screen size measured from where the gesture began; up and right are
 * positive.
 */
public class CommonGestures {

	/**
	 * Passed as the second argument of onScale to mark the phase of a pinch.
	 */
	public static final int SCALE_STATE_BEGIN = 0;
	public static final int SCALE_STATE_SCALEING = 1;
	public static final int SCALE_STATE_END = 2;

	/**
	 * Activity whose decor view size is the base for the slide fractions.
	 */
	private Activity mContext;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TouchListener mListener;
	/**
	 * True from onDown until the next up or cancel, so only a gesture that began gets an end.
	 */
	private boolean mGestureBegun;
	/**
	 * Set by onDoubleTap, handed to onGestureEnd, then cleared.
	 */
	private boolean mDoubleTap;

	public CommonGestures(Activity context) {
		mContext = context;
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setTouchListener(TouchListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return false;
		}
		// The scale detector sees every event, even ones the gesture detector handles, so a pinch
		// is tracked alongside it.
		mScaleDetector.onTouchEvent(event);
		// If the gesture detector reports the event handled, this returns early and the
		// end-of-gesture step below does not run for that event.
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mGestureBegun) {
				mListener.onGestureEnd(mDoubleTap);
			}
			mGestureBegun = false;
			mDoubleTap = false;
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private boolean mHorizontal, mDirectionFixed;

		@Override
		public boolean onDown(MotionEvent e) {
			mGestureBegun = true;
			mDirectionFixed = false;
			mListener.onGestureBegin();
			// Returning false lets onTouchEvent fall through to its own return true, so the DOWN
			// is still claimed.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Moves with more than one finger, and moves during a pinch, are not treated as
			// slides.
			if (e1 == null || e2 == null || e2.getPointerCount() > 1 || mScaleDetector.isInProgress()) {
				return false;
			}
			// Both distances are measured from the first DOWN, not the previous event, and dy is
			// flipped so up is positive: a finger moved from y 800 to 500 gives dy 300, which is
			// 0.2 on a 1500px-high decor view.
			float dx = e2.getX() - e1.getX();
			float dy = e1.getY() - e2.getY();
			if (!mDirectionFixed) {
				// The first scroll decides whether the whole gesture is a seek or a slide.
				mHorizontal = Math.abs(dx) > Math.abs(dy);
				mDirectionFixed = true;
			}
			int width = mContext.getWindow().getDecorView().getWidth();
			int height = mContext.getWindow().getDecorView().getHeight();
			// The size is 0 before the window is laid out, and dividing by it would make the
			// fractions useless.
			if (width == 0 || height == 0) {
				return false;
			}
			if (mHorizontal) {
				// dx > 0 marks a move to the right: 270px right on a 1080px width reports 0.25 and
				// true.
				mListener.onHorizontalSlide(dx / width, dx > 0);
			} else if (e1.getX() < width * 0.4f) {
				mListener.onLeftSlide(dy / height);
			} else if (e1.getX() > width * 0.6f) {
				mListener.onRightSlide(dy / height);
			} else {
				mListener.onMidVertical();
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// The detector confirms a single tap only after the double-tap timeout passes, so a
			// double tap never also reports a single tap.
			mListener.onSingleTap();
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mDoubleTap = true;
			mListener.onDoubleTap();
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mListener.onLongPress();
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The factor is relative to the previous scale event, not the total since the pinch
			// began.
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_BEGIN);
			// Returning true accepts the pinch, so onScale and onScaleEnd follow.
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALEING);
			// Returning true tells the detector the factor was used, so the next factor is
			// measured from this event.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_END);
		}
	}

	public interface TouchListener {
		void onGestureBegin();

		/** isDoubleTap: the gesture was a double tap (the controls then stay as they are). */
		void onGestureEnd(boolean isDoubleTap);

		/**
		 * percent: signed fraction of the decor height moved since the gesture began, with up as
		 * positive.
		 */
		void onLeftSlide(float percent);

		void onRightSlide(float percent);

		void onMidVertical();

		/** isFromLeft: the finger moved to the right (forward). */
		void onHorizontalSlide(float percent, boolean isFromLeft);

		void onSingleTap();

		void onDoubleTap();

		void onLongPress();

		void onScale(float scaleFactor, int target);
	}
}
