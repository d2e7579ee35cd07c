/*
 * A StaggeredGridView subclass that adds a pull-down refresh header and a tap-or-scroll load-more
 * footer. While the grid shows its first item, each touch move drives a state machine kept in
 * mCurrentState: DONE, then PULL_TO_REFRESH, then RELEASE_TO_REFRESH, then AUTO_FLING, then
 * REFRESHING. The header is moved by setting its top padding to half the finger distance. On
 * release, UpdateSuccessAnimationRunnable slides the header open, and OnPullDownListener.onRefresh
 * fires; refreshComplete later slides it shut. Scroll callbacks track the first visible item and
 * nearness to the end, and request more data through onMore until loadMoreComplete or
 * loadCompleteMsg clears the in-progress flag.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollGridListView extends StaggeredGridView implements AbsListView.OnScrollListener {

	// 正在刷新
	public static final int REFRESHING = 2;
	// 刷新完成
	public static final int DONE = 3;
	// 正在加载更多
	public static final int LOADING = 4;
	// 刷新错误
	public static final int ERROR = 5;

	public static final int AUTO_FLING = 6;

	// 下拉刷新
	public static final int PULL_TO_REFRESH = 1;

	/**
	 * 距离
	 */
	public static final int MOVE_DISTANCE = 30;

	// 释放刷新
	public final static int RELEASE_TO_REFRESH = 0;

	/**
	 * 是否正在加载更多
	 */
	private boolean mIsFetchMoreing;
	/** 是否滑到底 */
	private boolean isScrollEnd;
	/** 是否滑到顶 */
	private boolean isScrollTop;
	/**
	 * First visible position from the last onScroll; a pull only starts recording while this is 0.
	 */
	private int firstItemIndex;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	private RelativeLayout mFooterView;
	private View mHeadErrorLayout;
	private View mHeadNormalLayout;
	private TextView mHeadErrorContentTxtView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	/**
	 * Y of the touch, relative to this view, where the current pull began; pull distance is
	 * measured from it.
	 */
	private int startY;
	/**
	 * True once startY holds a value for the current gesture; reset on up or cancel.
	 */
	private boolean isRecored;
	/**
	 * Natural height of the pull header, measured once in init; a top padding of minus this value
	 * hides it exactly.
	 */
	private int headContentHeight;
	private ViewGroup headView;

	private RotateAnimation popAnimation;
	private RotateAnimation reverseAnimation;

	/**
	 * Set on entering RELEASE_TO_REFRESH so that falling back to PULL_TO_REFRESH plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;
	/**
	 * Starts at DONE from init; the field default 0 would equal RELEASE_TO_REFRESH. Written from
	 * touch handling and from posted runnables.
	 */
	private volatile int mCurrentState;
	private OnMoveTouchListener mMoveTouchListener;
	private View mSuperHeader;
	private boolean mHasFading;
	private int mHeaderLayoutResId;
	private OnTranslateListener mOnTranslateListener;
	private AbsListView.OnScrollListener onScrollListener;
	private Context mContext;

	/**
	 * Pulling moves the header only while this is true. It is false until setShowHeader, which the
	 * fading-header path calls when its alpha reaches 0.
	 */
	private boolean mIsRefreshable;
	/**
	 * Set when a refresh is started by release or by update2RefreshStatus; the REFRESHING finish
	 * action consumes it and calls onRefresh once.
	 */
	private boolean mCanRefleashAtTime;
	private List<View> mHeaderViewList = new ArrayList<View>();
	private OnPullDownListener mOnPullDownListener;
	private OnListViewScrollListener mListViewScrollListener;
	private List<OnTouchListener> mTouchListenerList = new ArrayList<View.OnTouchListener>();
	private int mLastY;
	private float mStartDownY;
	/**
	 * Becomes true once a move has shifted the header, so later moves in the same gesture are
	 * swallowed even after returning to DONE.
	 */
	private boolean mIsOnInterceptTouchEvent;
	private OnScrollTopListener mOnScrollTopListener;

	protected void setSelectionInt(int position) {
		throw new AbstractMethodError();
	}

	public ScrollGridListView(Context context) {
		super(context);
		mContext = context;
		init(context);
	}

	/**
	 * Only this constructor reads the styled attributes: index 0 enables the fading super header,
	 * and index 1 is its layout. They must be read before init, which checks both; the other
	 * constructors leave fading off.
	 */
	public ScrollGridListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollOverListView);
		mHasFading = a.getBoolean(0, false);
		mHeaderLayoutResId = a.getResourceId(1, -1);
		a.recycle();
		init(context);
	}

	public ScrollGridListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(context);
	}

	public View getPullHeaderView() {
		return headView;
	}

	private void init(Context context) {
		// Turns off fading edges and the scrolling cache.
		setCacheColorHint(0);
		setFadingEdgeLength(0);
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setScrollingCacheEnabled(false);

		// The super header is added before the pull header, so it sits above it in the header
		// list.
		if (mHasFading && mHeaderLayoutResId != -1) {
			mSuperHeader = LayoutInflater.from(context).inflate(mHeaderLayoutResId, null);
			addHeaderView(mSuperHeader, null, false);
		}

		headView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_down_header, null);

		mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
		mHeadErrorContentTxtView = (TextView) headView.findViewById(R.id.head_errorTipsTextView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// Measures before layout so headContentHeight is known, then hides the header by pulling
		// its top padding up by that height.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();

		addHeaderView(headView, null, false);
		// Routes scroll events to this view; the overridden setOnScrollListener stores no outside
		// listener when passed this.
		setOnScrollListener(this);
		setOnTouchListener(new ListViewTouchListener());
		
		// Both arrow animations keep their end rotation (fillAfter), so the arrow stays flipped
		// between states.
		popAnimation = AnimationUtils.createPopAnimation();
		popAnimation.setInterpolator(new LinearInterpolator());
		popAnimation.setDuration(250);
		popAnimation.setFillAfter(true);

		reverseAnimation = AnimationUtils.createReverseAnimation();
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		
		initFooterViewAndListView(context);
		mCurrentState = DONE;
	}

	public boolean isFetchMoreing() {
		return this.mIsFetchMoreing;
	}

	public View getSuperHeader() {
		return mSuperHeader;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// Raw Y at touch-down seeds the reference used by OnMoveTouchListener in the move handler.
		if (action == MotionEvent.ACTION_DOWN) {
			mStartDownY = ev.getRawY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int y = (int) ev.getRawY();
		// Cancels any pending long press on every event, so a pull gesture never turns into a long
		// click.
		cancelLongPress();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A gesture may start recording here or, if the grid reaches item 0 mid-gesture, on a
			// later move.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) ev.getY();
			}
			mIsOnInterceptTouchEvent = false;
			mLastY = y;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Release while pulling short of the threshold collapses the header; release past it
			// opens the header and marks the refresh to fire once the open animation ends.
			if (mCurrentState != REFRESHING && mCurrentState != LOADING) {
				if (mCurrentState == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
				}
				if (mCurrentState == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(AUTO_FLING);
					mCanRefleashAtTime = true;
				}
			}

			mIsOnInterceptTouchEvent = false;
			// Clearing these makes the next gesture record a fresh startY.
			isRecored = false;
			isBack = false;

			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			if (mMoveTouchListener != null) {
				float currentY = ev.getRawY();
				// mStartDownY is reset on every move, so the 30-pixel threshold applies to the
				// distance since the previous move event, not to the whole gesture.
				if (currentY - mStartDownY >= MOVE_DISTANCE) {
					mMoveTouchListener.onMoveDown();
				} else if ((mStartDownY - currentY) >= MOVE_DISTANCE) {
					mMoveTouchListener.onMoveUp();
				}
				mStartDownY = currentY;
			}
			if (mIsRefreshable) {
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}
				// While refreshing, showing an error or auto-opening, moves leave the header
				// alone.
				if (mCurrentState != REFRESHING && mCurrentState != ERROR && mCurrentState != AUTO_FLING) {
					if (isRecored && mCurrentState != LOADING) {
						// 释放刷新状态：上推不足时退回下拉刷新或完成
						if (mCurrentState == RELEASE_TO_REFRESH) {
							// Keeps the grid pinned at its first position while the header is
							// being pulled.
							setSelection(0);

							// Distance is halved by integer division. With headContentHeight 100,
							// a 150-pixel pull gives 75, which is below 100 and falls back to
							// PULL_TO_REFRESH; pushing back to or above startY collapses to DONE.
							if (((tempY - startY) / RATIO < headContentHeight) && (tempY - startY) > 0) {
								changeHeaderViewByState(PULL_TO_REFRESH);
							} else if (tempY - startY <= 0) {
								mCurrentState = DONE;
								changeHeaderViewByState(DONE);
							}
						}
						// 下拉刷新状态：拉够高度时进入释放刷新
						if (mCurrentState == PULL_TO_REFRESH) {
							setSelection(0);
							// The 2:1 ratio means a finger travel of twice the header height is
							// needed; for a height of 100, that is 200 pixels.
							if ((tempY - startY) / RATIO >= headContentHeight) {
								isBack = true;
								changeHeaderViewByState(RELEASE_TO_REFRESH);
							} else if (tempY - startY <= 0) {
								mCurrentState = DONE;
								changeHeaderViewByState(DONE);
							}

						}
						// 完成状态下开始下拉时，进入下拉刷新
						if (mCurrentState == DONE) {
							if (tempY - startY > 0) {
								changeHeaderViewByState(PULL_TO_REFRESH);
							}

						}
						// 根据下拉距离更新头部位置
						if (mCurrentState == PULL_TO_REFRESH) {
							mIsOnInterceptTouchEvent = true;
							// Padding is -100 + 150 / 2 = -25 for the example above, so the header
							// is three quarters visible. The event is turned into a cancel so the
							// grid stops its own scroll and press handling.
							headView.setPadding(0, -1 * headContentHeight + (tempY - startY) / RATIO, 0, 0);
							ev.setAction(MotionEvent.ACTION_CANCEL);
							return super.onTouchEvent(ev);
						}
						if (mCurrentState == RELEASE_TO_REFRESH) {
							mIsOnInterceptTouchEvent = true;
							// Past the threshold, padding can go positive, giving an overscroll
							// gap; the event is consumed without reaching the grid.
							headView.setPadding(0, (tempY - startY) / RATIO - headContentHeight, 0, 0);
							return true;
						}

						if (mIsOnInterceptTouchEvent && mCurrentState == DONE) {
							return true;
						}
					}
				}
			}
			final int childCount = getChildCount();
			if (0 == childCount) {
				return super.onTouchEvent(ev);
			}
			break;
		}
		mLastY = y;
		return super.onTouchEvent(ev);

	}

	public boolean isScrollEnd() {
		return isScrollEnd;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListViewScrollListener != null) {
			mListViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (onScrollListener != null) {
			onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		firstItemIndex = firstVisibleItem;
		// With more than 15 items, the end counts as reached when the last visible item is within
		// 15 of the total. For example, total 40, first 20 and 6 visible give 26, which is at
		// least 25, so it is true. Smaller lists need the last item in view.
		if (totalItemCount > 15) {
			isScrollEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 15;
		} else {
			isScrollEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
		}

		isScrollTop = false;
		// Recomputed on every scroll so the fading alpha and refresh permission follow the super
		// header's position.
		if (mHasFading && mSuperHeader != null) {
			calculateTranslate();
		}
		// 判断是否滑到顶部
		if (firstVisibleItem == 0) {
			// With firstVisibleItem 0 this is child 0; the top is only reached when it sits flush
			// at 0.
			View firstVisibleItemView = getChildAt(firstVisibleItem);
			if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
				isScrollTop = true;
			}
		}

		int lastInScreen = firstVisibleItem + visibleItemCount;
		// Requesting at the exact bottom as well as on state changes is harmless;
		// onListViewBottomMore ignores calls while a fetch is in progress.
		if (lastInScreen >= totalItemCount) {
			onListViewBottomMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		// 滑到底部加载更多
		if (isScrollEnd) {
			onListViewBottomMore();
		}
		// 上滑到顶部
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (isScrollTop && mOnScrollTopListener != null) {
				mOnScrollTopListener.listScrollTop();
			}
		}
	}

	private void calculateTranslate() {
		// No child maps to offset 0. The super header on top maps to how far it has scrolled up;
		// any other top child means it has scrolled away, so it maps to full alpha.
		View topChild = getChildAt(0);
		if (null == topChild) {
			onNewScroll(0);
			setShowHeader();
		} else if (topChild == mSuperHeader) {
			onNewScroll(-topChild.getTop());
		} else {
			onNewScroll(mSuperHeader.getHeight());
		}

	}

	private void onNewScroll(int scrollPosition) {
		// The span fading from 0 to 255 is the super header height minus the title bar. With a
		// height of 300 and a bar of 100, the span is 200, so an offset of 50 gives a ratio of
		// 0.25 and an alpha of 63.
		int headerHeight = mSuperHeader.getHeight() - getResources().getDimensionPixelSize(R.dimen.title_bar_height);
		float ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
		int newAlpha = (int) (ratio * 0xff);
		// Pull-to-refresh is allowed only while the super header is fully revealed (alpha 0), and
		// only if it was already allowed.
		if (mIsRefreshable) {
			if (newAlpha == 0) {
				setShowHeader();
			} else {
				setHideHeader();
			}
		}
		if (mOnTranslateListener != null) {
			mOnTranslateListener.onTranslate(newAlpha);
		}
	}

	/**
	 * 刷新完成，延迟0.5秒后收起头部
	 */
	public void refreshComplete() {
		// The delay lets the refreshing state show briefly. An error state set in the meantime is
		// left for its own timed reset.
		postDelayed(new Runnable() {
			public void run() {
				if (mCurrentState != ERROR) {
					onRefreshComplete();
				}
			}

		}, 500);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width comes from a zero size with the header's own layout width, and height is
		// unconstrained unless fixed, so the result is the header's natural content height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private static final int RATIO = 2;
	private static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;

	/**
	 * 刷新完成
	 */
	private void onRefreshComplete() {
		changeHeaderViewByState(DONE);
	}

	/**
	 * Visual changes happen at once, but for REFRESHING and DONE the new state is stored only when
	 * the slide animation's finish action runs. Until then, getCurrentState reports the previous
	 * state.
	 */
	public void changeHeaderViewByState(final int targetState) {
		switch (targetState) {
		case RELEASE_TO_REFRESH:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);

			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.GONE);

			arrowImageView.clearAnimation();
			// Flips the arrow to signal that releasing will refresh.
			arrowImageView.startAnimation(popAnimation);

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_release_label));
			mCurrentState = targetState;
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.GONE);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 由释放刷新状态退回时，箭头反转
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_pull_label));
			mCurrentState = targetState;
			break;
		case REFRESHING:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));

			UpdateSuccessAnimationRunnable refreshRunnable = new UpdateSuccessAnimationRunnable();
			// Starting from the current padding, the header is usually already at 0 after
			// AUTO_FLING, so this takes zero time and finishes on the next posted frame.
			refreshRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
			refreshRunnable.setFinishAction(new Runnable() {
				
				@Override
				public void run() {
					headView.setPadding(0, 0, 0, 0);
					mCurrentState = targetState;
					// Only a refresh started by the user or by update2RefreshStatus calls
					// onRefresh, and only once.
					if(mCanRefleashAtTime){
						mCanRefleashAtTime = false;
						if(mOnPullDownListener!=null){
							mOnPullDownListener.onRefresh();
						}
					}
				}
			});
			post(refreshRunnable);
			
			break;
		case DONE:
			UpdateSuccessAnimationRunnable doneRunnable = new UpdateSuccessAnimationRunnable();
			// Slides from wherever the header is back to fully hidden at minus headContentHeight.
			doneRunnable.setAnimationPosition(headView.getPaddingTop(), -headContentHeight);
			doneRunnable.setFinishAction(new Runnable() {
				
				@Override
				public void run() {
					mHeadErrorLayout.setVisibility(View.INVISIBLE);
					mHeadNormalLayout.setVisibility(View.VISIBLE);
					mCurrentState = targetState;
				}
			});
			post(doneRunnable);
			break;
		case ERROR:
			// The error layout is shown at full height with no animation.
			headView.setPadding(0, 0, 0, 0);
			mHeadErrorLayout.setVisibility(View.VISIBLE);
			mHeadNormalLayout.setVisibility(View.INVISIBLE);
			mCurrentState = targetState;
			break;
		case AUTO_FLING:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);

			tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
			// The state is set at once, unlike REFRESHING and DONE, so further moves and
			// update2RefreshStatus calls see it during the open animation.
			mCurrentState = targetState;
			UpdateSuccessAnimationRunnable autoFlingRunnable = new UpdateSuccessAnimationRunnable();
			autoFlingRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
			autoFlingRunnable.setFinishAction(new Runnable() {

				@Override
				public void run() {
					// Chains into REFRESHING once the header has slid to padding 0.
					changeHeaderViewByState(REFRESHING);
				}
			});
			post(autoFlingRunnable);
			break;
		}
	}

	public void addTouchListener(OnTouchListener touchListener) {
		mTouchListenerList.add(touchListener);
	}

	private void initFooterViewAndListView(Context context) {
		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		// Tapping the footer starts a fetch unless one is running, swapping the prompt text for
		// the spinner.
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mIsFetchMoreing && mOnPullDownListener != null) {
					mIsFetchMoreing = true;
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		addFooterView(mFooterView);
		// The footer starts hidden; callers show it with setShowFooter.
		setHideFooter();
	}

	private boolean isFillScreenItem() {
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePostion = getLastVisiblePosition() - getFooterViewsCount();

		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;// 计算可见item的个数

		int totalItemCount = getCount() - getFooterViewsCount();
		return visibleItemCount < totalItemCount;
	}

	public boolean onListViewBottomMore() {
		boolean fetched = false;
		// The in-progress flag blocks repeated onMore calls from successive scroll events.
		// loadMoreComplete or loadCompleteMsg must clear it, or no further fetch is requested.
		if (!mIsFetchMoreing) {
			if(mOnPullDownListener != null){
				mIsFetchMoreing = true;
				mOnPullDownListener.onMore();
				fetched = true;
			}
		}
		return fetched;
	}

	public void setHideHeader() {
		mIsRefreshable = false;
	}

	public void setShowHeader() {
		mIsRefreshable = true;
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);

		// A large negative padding collapses the footer's space along with GONE.
		mFooterView.setPadding(0, -10000, 0, 0);
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.setPadding(0, 0, 0, 0);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.VISIBLE);

	}

	public boolean isFooterShown() {
		return mFooterView.isShown();
	}

	/**
	 * 加载更多完成
	 */
	public void loadMoreComplete() {
		// Re-arms loading and shows the tap-to-load prompt in place of the spinner.
		mIsFetchMoreing = false;
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
		mFooterLoadingView.setVisibility(View.GONE);
	}

	/**
	 * Like loadMoreComplete but shows a caller-supplied message, for example that no more data
	 * exists.
	 */
	public void loadCompleteMsg(String msg) {
		mIsFetchMoreing = false;
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.INVISIBLE);
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
		mFooterTextView.setText(msg);
	}

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	private void onRefreshMsg(String msg) {
		changeHeaderViewByState(ERROR);
		mHeadErrorContentTxtView.setText(msg);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				changeHeaderViewByState(DONE);
			}
		}, 2000);
	}

	@Override
	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// Every header is recorded, including the super and pull headers; returnTopByDistance uses
		// the count.
		mHeaderViewList.add(v);
		super.addHeaderView(v, data, isSelectable);
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	private class UpdateSuccessAnimationRunnable implements Runnable {

		int mStartHeight;
		int mEndHeight;

		int mDuration;

		long mStartTime;
		boolean mIsStart;

		DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0f);
		Runnable mFinishAction;

		public void setAnimationPosition(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mEndHeight = endHeight;
			// Duration scales with distance relative to header height, capped at 350 ms. Sliding
			// from -40 to 0 with a height of 100 gives 40 × 350 / 100 = 140 ms; from 150 to 0 it
			// gives 525, capped to 350.
			mDuration = Math.abs(mStartHeight - mEndHeight) * UPDATE_SUCCESS_ANIMATION_DURATION / headContentHeight;
			mDuration = mDuration <= UPDATE_SUCCESS_ANIMATION_DURATION ? mDuration : UPDATE_SUCCESS_ANIMATION_DURATION;
		}

		public void setFinishAction(Runnable finishAction) {
			mFinishAction = finishAction;
		}

		@Override
		public void run() {
			// The start time is taken on the first frame the runnable actually runs, not when it
			// is built.
			if (!mIsStart) {
				mStartTime = System.currentTimeMillis();
				mIsStart = true;
			}

			long delta = System.currentTimeMillis() - mStartTime;

			if (delta < mDuration) {
				float interpolatoryDelta = mInterpolator.getInterpolation((float) delta / mDuration);
				// At the midpoint of a -40 to 0 slide with an interpolated value of 0.5, the
				// padding is -40 - (-40 × 0.5) = -20. A zero value leaves the padding untouched.
				if (interpolatoryDelta != 0) {
					headView.setPadding(0, mStartHeight - (int) ((mStartHeight - mEndHeight) * interpolatoryDelta), 0, 0);
				}

				// Reposts itself each frame until time runs out, then snaps exactly to the end
				// padding and posts the finish action.
				post(this);
			} else {
				headView.setPadding(0, mEndHeight, 0, 0);

				if (mFinishAction != null) {
					post(mFinishAction);
				}
			}
		}
	}

	public interface OnTranslateListener {
		public void onTranslate(int alpha);
	}

	public void setOnTranslateListener(OnTranslateListener onTranslateListener) {
		mOnTranslateListener = onTranslateListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The grid always reports to this view; any other listener is kept for forwarding, and
		// passing this stores null to avoid forwarding to itself.
		super.setOnScrollListener(this);
		onScrollListener = l == this ? null : l;
	}

	public void returnTopByDistance(int distance, int duration) {
		returnTopByDistance(distance, duration, 100);
	}

	/**
	 * 返回头部
	 * 
	 * @param distance
	 */
	public void returnTopByDistance(int distance, final int duration, final int durationOffset) {
		// A distance of 0 does nothing.
		if (distance != 0) {
			final int headerSize = mHeaderViewList.size();
			smoothScrollBy(-distance, duration);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					// Halfway through the smooth scroll, a synthetic cancel and up end any touch
					// in progress, which runs the release logic in onTouchEvent. The grid then
					// jumps to position 0.
					dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
					dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
					setSelection(0);
				}
			}, duration / 2);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					int firstVisiblePosition = getFirstVisiblePosition();
					// After a further delay, 100 ms by default, position 0 is forced again if the
					// first visible position is still past the header count.
					if (firstVisiblePosition - headerSize > 0) {
						setSelection(0);
					}
				}
			}, duration / 2 + durationOffset);
		}
	}

	public static interface OnMoveTouchListener {
		public void onMoveUp();

		public void onMoveDown();
	}

	public void setOnMoveTouchListener(OnMoveTouchListener listener) {
		mMoveTouchListener = listener;
	}

	private class ListViewTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Forwards each event to every added listener, ignoring their results. Returning false
			// lets the grid's own onTouchEvent still handle it.
			if (!CommonUtil.isEmpty(mTouchListenerList)) {
				for (OnTouchListener touchListener : mTouchListenerList) {
					touchListener.onTouch(v, event);
				}
			}
			return false;
		}
	};

	public void setOnListViewScrollListener(OnListViewScrollListener listener) {
		mListViewScrollListener = listener;
	}

	public interface OnListViewScrollListener {
		public void onListViewScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public interface OnScrollTopListener {
		public void listScrollTop();
	}

	public void setOnScrollTopListener(OnScrollTopListener listener) {
		mOnScrollTopListener = listener;
	}

	/**
	 * 更新到刷新状态
	 */
	public void update2RefreshStatus() {
		// Starts a refresh in code: pins the grid to the top and opens the header, and onRefresh
		// fires once it is open. Ignored while refreshing or showing an error.
		if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
			setSelection(0);
			mCanRefleashAtTime = true;
			changeHeaderViewByState(AUTO_FLING);
		}
	}

}
