/*
 * Tracks the finger's vertical direction from touch events and acts on it in each list scroll
 * callback. It either tells an OnListViewMoveListener which way the user drags or, when a sticky
 * view is set, slides that view in on downward drags and out on upward ones. dispatchTouchEvent
 * and onTouch share mMotionY, the touch-down y, while onTouch sets isMoveUp and autoScroll for
 * onListViewScroll. Whether setCoverLayView supplied a sticky view picks the mode. An optional
 * listener hears when a watched view starts or stops being first child.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * @说明: 带有快速返回view的ListView
 */
public class QuickReturnListView extends ScrollOverListView implements ScrollOverListView.OnListViewScrollListener, View.OnTouchListener {

	private View mHeaderView;
	private View mStickyView;

	//当前view的状态
	private boolean isMoveUp = false;
	private int mMotionY;

	//动画
	public Animation mInAnim;
	public Animation mOutAnim;

	//任意一个view的状态变化 监听 和需要监听的view
	private OnViewVisibleChangeListener mListener;
	private View mChangeView;
	private boolean mChangeViewVisible;//初始化为false

	private OnListViewMoveListener mMoveListener;
	/**
	 * False while a finger is down and true after UP or CANCEL; only the mode without a sticky
	 * view reads it.
	 */
	private boolean autoScroll = true;

	public QuickReturnListView(Context context) {
		super(context);
		init();
	}

	public QuickReturnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public QuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnListViewScrollListener(this);
		addTouchListener(this);
		mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
	}

	public void setCoverLayView(View headerView, View stickyView) {
		this.mHeaderView = headerView;
		this.mStickyView = stickyView;
	}


	/**
	 * 任意变化view的变化监听.和监听的view
	 * 
	 * @param changeView
	 * @param listener
	 */
	public void setViewVisibleChangeListener(View changeView, OnViewVisibleChangeListener listener) {
		this.mChangeView = changeView;
		this.mListener = listener;
	}

	public void setOnListViewMoveListener(OnListViewMoveListener listener){
		mMoveListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Stored before dispatch continues, so later MOVE events measure from this point.
			mMotionY = (int) ev.getY();
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionY = (int) event.getY();
			autoScroll = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			autoScroll = true;
			mMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a slop of 16 px and a down at y=500: moving to 480 gives -20 and sets
			// isMoveUp. Moving to 490 stays within slop and keeps the last direction. mMotionY is
			// not updated on MOVE, so distance counts from the down point.
			if (y - mMotionY > 0 && Math.abs(y - mMotionY) > slop) {
				isMoveUp = false;
			} else if (y - mMotionY < 0 && Math.abs(y - mMotionY) > slop) {
				isMoveUp = true;
			}
			break;
		}

		// Returning false leaves the event to the list's own handling.
		return false;
	}

	@Override
	public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if(mStickyView == null){
			// Fires only while a finger is down, and on every scroll callback, so listeners get
			// repeated calls for the same direction.
			if(!autoScroll){
				if(isMoveUp){
					if(mMoveListener != null){
						mMoveListener.moveUpListener();
					}

				}else{
					if(mMoveListener != null){
						mMoveListener.moveDownListener();
					}
				}
			}
		}else{
			//当View未初始化时
			View childView = view.getChildAt(0);
			if (childView == null) {
				mStickyView.setVisibility(View.GONE);
			} else {
				if (childView == mHeaderView) {
					mStickyView.clearAnimation();
					// With the header first, a top at or above the list edge shows the sticky view
					// at once, and any lower top hides it.
					if (childView.getTop() <= 0) {
						mStickyView.setVisibility(View.VISIBLE);
					} else {
						mStickyView.setVisibility(View.GONE);
					}
				} else if (childView == getPullHeaderView()) {
					//刷新的时候清理动画
					mStickyView.clearAnimation();
					mStickyView.setVisibility(View.GONE);
				} else {
					//View向上滑动时
					if (isMoveUp) {
						setStickyHeaderVisible(false);
					} else {
						setStickyHeaderVisible(true);
					}
				}
			}
			calculateChangeView(childView);
		}
	}

	/**
	 * 设置 STICKY VIEW 是否可见
	 * 
	 * @param visible
	 */
	private void setStickyHeaderVisible(boolean visible) {
		if (visible) {
			// Only animates on a real change, so repeated scroll callbacks do not restart the
			// animation.
			if (mStickyView.getVisibility() == View.GONE) {
				mStickyView.startAnimation(mInAnim);
				mStickyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (mStickyView.getVisibility() == View.VISIBLE) {
				mStickyView.startAnimation(mOutAnim);
				mStickyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 变化 变量
	 * 
	 * @param childView
	 */
	private void calculateChangeView(View childView) {
		if (childView == null) {
			return;
		}
		if(mListener != null){
			if (childView == mChangeView || childView == getPullHeaderView() || childView == mHeaderView) {
				// The flag starts false and the listener hears only changes, so the first time a
				// watched view leads, true is reported once.
				if (!mChangeViewVisible) {
					mChangeViewVisible = true;
					mListener.onViewVisibleChange(true);
				}
			} else {
				if (mChangeViewVisible) {
					mChangeViewVisible = false;
					mListener.onViewVisibleChange(false);
				}
			}
		}
	}
	
	public interface OnViewVisibleChangeListener {
		void onViewVisibleChange(boolean visible);
	}

	public interface OnListViewMoveListener{
		void moveUpListener();
		void moveDownListener();
	}
}
