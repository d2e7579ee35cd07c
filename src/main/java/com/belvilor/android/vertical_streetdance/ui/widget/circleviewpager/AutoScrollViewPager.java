/*
 * Pages forward on a timer: mScrollTask moves to the next item and posts itself again every
 * mInterval milliseconds on the main looper until its callbacks are removed. startAutoScroll and
 * stopAutoScroll add and remove that task. With stop-on-touch enabled, a finger down pauses paging
 * and the release resumes it.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.circleviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that turns to the next page every interval while auto scroll runs, and can pause
 * while the user touches it.
 */
public class AutoScrollViewPager extends ViewPager {
	private long mInterval = 3000;
	private boolean mAutoScroll;
	private boolean mStopScrollWhenTouch;
	private boolean mStoppedByTouch;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// Wraps to the first page: with 5 pages, item 4 goes to 0. With one page or none,
				// the task only reschedules itself.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing the task first keeps repeated calls from running two tasks at once.
		mHandler.removeCallbacks(mScrollTask);
		mHandler.postDelayed(mScrollTask, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mStopScrollWhenTouch) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
				// Records that the touch, not the caller, stopped scrolling, so the release only
				// resumes scrolling that was already running.
				mStoppedByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStoppedByTouch) {
				mStoppedByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The task stops while the view is detached. mAutoScroll keeps its value, and paging runs
		// again only after startAutoScroll.
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
