/*
 * A ListView that adds a pull-down refresh header above its rows and a load-more footer below
 * them. Moves in onTouchEvent drive a header state machine held in mCurrentState.
 * changeHeaderViewByState sets the header's views and slides its top padding between hidden
 * (-headContentHeight) and fully shown (0), using UpdateSuccessAnimationRunnable posted to the
 * view's queue. Releasing past the threshold runs AUTO_FLING and then REFRESHING, whose finish
 * action calls OnPullDownListener.onRefresh; the caller then calls refreshComplete to hide the
 * header. onScroll marks when the list is near its end, onScrollStateChanged then calls onMore,
 * and loadMoreComplete or loadCompleteMsg clears the fetching flag. With the fading option, the
 * extra header's scroll offset becomes an alpha for OnTranslateListener and turns pull-to-refresh
 * on or off.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部和底部均可加载的ListView
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The header padding moves by the finger's travel divided by this value, so a 200px drag
     * reveals 100px of header.
     */
    private static final int RATIO = 2;// 实际拉动距离和显示拉动距离的比例

    /**
     * Upper limit in milliseconds for a header slide; setAnimationPosition scales the actual
     * duration to the distance moved.
     */
    private static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;

    /**
     * 手指开始移动的距离
     */
    public static final int MOVE_DISTANCE = 30;

    /**
     * mCurrentState holds one of these values, and the code only ever compares them for equality.
     */
    public static final int RELEASE_TO_REFRESH = 0;// 放开刷新
    public static final int PULL_TO_REFRESH = 1;// 下拉刷新
    public static final int REFRESHING = 2;// 正在刷新
    public static final int DONE = 3;// 完成
    public static final int LOADING = 4;// 加载底部视图
    public static final int ERROR = 5;// 错误
    public static final int AUTO_FLING = 6; // 自动刷新

    /**
     * Measured once in init; it is both the hidden padding (-headContentHeight) and the scaled
     * pull distance that arms release-to-refresh.
     */
    private int headContentHeight;

    private ViewGroup headView;// 头视图
    private TextView tipsTextview;
    private View mHeadNormalLayout;
    private View mHeadErrorLayout;
    private TextView mHeadErrorContentTxtView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;

    private RotateAnimation popAnimation;// 箭头向下转向动画
    private RotateAnimation reverseAnimation;// 箭头向上转向动画

    /**
     * Set only while item 0 is the first visible row, so startY is meaningful only when this is
     * true; it is cleared on up and cancel.
     */
    private boolean isRecored;// 是否记录第一个元素位置，可准备刷新
    /**
     * Local Y where the pull was first recorded; the pull distance is the current getY minus this
     * value.
     */
    private int startY;
    /**
     * Set when the pull enters RELEASE_TO_REFRESH, so that moving back to PULL_TO_REFRESH plays
     * the reverse arrow animation once.
     */
    private boolean isBack;// 向上滑动的标志

    /**
     * First visible position from onScroll; 0 means the header rows are at the top and a pull can
     * start.
     */
    private int firstItemIndex;

    private OnPullDownListener mOnPullDownListener;// 刷新事件监听器
    private OnTranslateListener mOnTranslateListener;
    private Context mContext;

    /**
     * Written from touch handling and from posted runnables, and read by the touch code to choose
     * branches.
     */
    private volatile int mCurrentState;// 顶部刷新UI状态
    /**
     * Pull-to-refresh only runs while this is true; setShowHeader and setHideHeader set it, and
     * with the fading option onNewScroll sets it too.
     */
    private boolean mIsRefreshable = false;// 顶部栏是否可刷新
    /**
     * True from the moment onMore is triggered until loadMoreComplete or loadCompleteMsg, which
     * keeps a second onMore from firing.
     */
    private boolean mIsFetchMoreing;// 是否正在加载更多

    private RelativeLayout mFooterView;// 底部视图
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;

    /**
     * Created only when the fading flag is set and a header layout id was given in XML.
     */
    private View mSuperHeader;    // ListView添加的透明Head

	/**
	 * True once a move in this gesture has moved the header, so later moves in DONE state are
	 * still consumed; it is reset on down and up.
	 */
	private boolean mIsOnInterceptTouchEvent;

	private int mLastY;

	private OnScrollTopListener mOnScrollTopListener;
    private OnMoveTouchListener mMoveTouchListener;
    /**
     * Raw Y of the last down or move; each move compares against it and then replaces it, so
     * MOVE_DISTANCE applies per step.
     */
    private float mStartDownY;  //手指按下Y值

    /**
     * Last listener passed to setOnScrollListener (this view itself, set in init);
     * dispatchTouchEvent sends it a synthetic idle state.
     */
    private AbsListView.OnScrollListener onScrollListener;
    /**
     * Near-end flag computed in onScroll and acted on in onScrollStateChanged.
     */
    private boolean isScrollEnd;
    /**
     * True when position 0 is first and its top edge is at 0.
     */
    private boolean isScrollTop;
    /**
     * Marks a refresh as requested by a release or by update2RefreshStatus; the REFRESHING finish
     * action calls onRefresh only when this is set and then clears it.
     */
    private boolean mCanRefleashAtTime = false;

    private OnListViewScrollListener mListViewScrollListener;
    /**
     * -1 means no fading header layout was given.
     */
    private int mHeaderLayoutResId;
    private boolean mHasFading = false;
    /**
     * Every view added through either addHeaderView overload, the pull header included; its size
     * turns positions into row positions in the returnTop methods.
     */
    private List<View> mHeaderViewList = new ArrayList<View>();
	/**
	 * Extra touch listeners, notified by ListViewTouchListener and also on ACTION_DOWN in
	 * dispatchTouchEvent.
	 */
	private List<OnTouchListener> mTouchListenerList = new ArrayList<OnTouchListener>();

    public ScrollOverListView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    /**
     * Reads the fading flag (index 0) and header layout id (index 1) before init, because init
     * uses both to decide whether to add the super header.
     */
    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ScrollOverListView);
        mHasFading = typedArray.getBoolean(0, false);
        mHeaderLayoutResId = typedArray.getResourceId(1, -1);
        typedArray.recycle();

        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    /**
     * The pull header holds the arrow, progress bar, tips and error views that
     * changeHeaderViewByState switches.
     */
    public View getPullHeaderView(){
        return headView;
    }
    /**
     * 初始化头视图及设置相关Listener
     *
     * @param context
     */
    private void init(Context context) {
        // 去除渐变边缘及滚动缓存
        this.setCacheColorHint(0);
        // Steps run in this order: the optional fading header, the pull header measured and
        // hidden, then listeners, arrow animations, footer, and the starting state DONE.
        this.setFadingEdgeLength(0);
        this.setVerticalFadingEdgeEnabled(false);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setScrollingCacheEnabled(false);

        // Added before the pull header, so the fading header is list position 0 and
        // calculateTranslate can find it as the top child.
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

        // The header is not laid out yet, so it is measured by hand to learn its natural height
        // for the hidden padding.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // A negative top padding equal to its height pushes the content fully above the list;
        // pulling makes it less negative.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();

        // Not selectable, so the header row takes no clicks or focus as a list item.
        addHeaderView(headView, null, false);


        // Goes through the override below, so this view is also stored in onScrollListener.
        this.setOnScrollListener(this);
        this.setOnTouchListener(new ListViewTouchListener());

        //----------set default animation-----------
        popAnimation = AnimationUtils.createPopAnimation();
        // Fill-after keeps the arrow at the end rotation of each animation, not back at the start.
        popAnimation.setInterpolator(new LinearInterpolator());
        popAnimation.setDuration(250);
        popAnimation.setFillAfter(true);

        reverseAnimation = AnimationUtils.createReverseAnimation();
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
        // The footer is added after the headers and starts hidden through setHideFooter.
        initFooterViewAndListView(context);

        // Set last; the touch logic only starts a pull from DONE.
        mCurrentState = DONE;
    }

    public boolean isFetchMoreing() {
        return mIsFetchMoreing;
    }

    public View getSuperHeader() {
        return mSuperHeader;
    }

	/**
	 * Records the raw press Y here, because a child row may take the down event before
	 * onTouchEvent sees it, and the move-step check needs the press point.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mStartDownY = ev.getRawY();
        }
		return super.onInterceptTouchEvent(ev);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final int y = (int) event.getRawY();
        // Any long press is cancelled on every event, so a pull never ends as a long click on a
        // row.
        cancelLongPress();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A pull is recorded at press time only when the list is already at its first row.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                mIsOnInterceptTouchEvent = false;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, PULL_TO_REFRESH slides the header back (DONE), while
                // RELEASE_TO_REFRESH starts AUTO_FLING and marks the refresh so onRefresh fires
                // after REFRESHING; REFRESHING and LOADING leave the header alone.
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
                isRecored = false;
                isBack = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // For example, a press at raw 500 and a move to 535 gives 35 >= 30, so onMoveDown
                // fires and the reference becomes 535; a later move to 520 is only 15 and fires
                // nothing.
                if (mMoveTouchListener != null) {
                    float currentY = event.getRawY();
                    if (currentY - mStartDownY >= MOVE_DISTANCE) {
                        mMoveTouchListener.onMoveDown();
                    } else if (mStartDownY - currentY >= MOVE_DISTANCE) {
                        mMoveTouchListener.onMoveUp();
                    }
                    mStartDownY = currentY;
                }
                if (mIsRefreshable) {
                    // Covers gestures that began lower in the list and reached the top partway
                    // through: the pull starts from the current Y.
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    // Drags are ignored while a refresh, error display, auto fling or footer load
                    // is active.
                    if (mCurrentState != REFRESHING && mCurrentState != ERROR &&
                            mCurrentState != AUTO_FLING && isRecored && mCurrentState != LOADING) {
                        if (mCurrentState == RELEASE_TO_REFRESH) {
                            setSelection(0);
                            // Integer math with headContentHeight 60: startY 100 and tempY 200
                            // give 100/2 = 50 < 60, so the state drops back to PULL_TO_REFRESH;
                            // tempY 230 gives 65 and stays in release.
                            if (((tempY - startY) / RATIO < headContentHeight)
                                    && (tempY - startY) > 0) {
                                changeHeaderViewByState(PULL_TO_REFRESH);
                            } else if (tempY - startY <= 0) {
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }
                        if (mCurrentState == PULL_TO_REFRESH) {
                            setSelection(0);
                            // With headContentHeight 60, the finger must travel at least 120px
                            // below startY to arm release-to-refresh.
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                isBack = true;
                                changeHeaderViewByState(RELEASE_TO_REFRESH);
                            } else if (tempY - startY <= 0) {
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }
                        // Any downward movement from the start point in DONE begins a pull.
                        if (mCurrentState == DONE && (tempY - startY) > 0) {
                            changeHeaderViewByState(PULL_TO_REFRESH);
                        }

                        // Padding example: headContentHeight 60 and a drag of 80 give -60 + 40 =
                        // -20, so 40px of the header shows.
                        if (mCurrentState == PULL_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            headView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / RATIO, 0, 0);
                            // The event goes to the list as a cancel, so ListView ends its own
                            // drag handling instead of scrolling rows with the pull.
                            event.setAction(MotionEvent.ACTION_CANCEL);
                            return super.onTouchEvent(event);
                        } else if (mCurrentState == RELEASE_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            // Consumed without calling super, so the rows stay still while the
                            // header stretches past its height.
                            headView.setPadding(0, (tempY - startY) / RATIO
                                    - headContentHeight, 0, 0);
                            return true;
                        } else if (mIsOnInterceptTouchEvent && mCurrentState == DONE) {
                            return true;
                        }
                    }
                }

                // With no children the event goes straight to ListView, and mLastY is not updated.
                if (0 == getChildCount()) {
                    return super.onTouchEvent(event);
                }

                break;
        }
        mLastY = y;
        return super.onTouchEvent(event);
    }

    public boolean isScrollEnd() {
        return isScrollEnd;
    }

    // 滚动时调用
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Outside listener gets the raw values first, then the first index and near-end flag are
        // updated.
        if (mListViewScrollListener != null) {
            mListViewScrollListener.onListViewScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        firstItemIndex = firstVisibleItem;
        // Example: 40 rows with first 20 and 6 visible gives 26 >= 25, so near-end is true; with
        // 15 rows or fewer the last row must actually be visible. Counts include header and footer
        // rows.
        if (totalItemCount > 15) {
            isScrollEnd = firstVisibleItem + visibleItemCount >= (totalItemCount - 15);
        } else {
            isScrollEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
        }
        isScrollTop = false;
        if (mHasFading && mSuperHeader != null) {
            calculateTranslate();
        }
        // The list is at the top only when row 0 is first and its top edge is exactly at 0.
        if (firstVisibleItem == 0) {
            View firstVisibleItemView = getChildAt(firstVisibleItem);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                isScrollTop = true;
            }
        }
    }

    // 滚动状态改变时调用
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change while near the end asks for more; onListViewBottomMore ignores
        // the call if a fetch is already running.
        if (isScrollEnd) {
            onListViewBottomMore();
        }
        if ((OnScrollListener.SCROLL_STATE_IDLE == scrollState || OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState)
                && isScrollTop && mOnScrollTopListener != null) {
            mOnScrollTopListener.listScrollTop();
        }
    }

    /**
     * Turns the top child into a scroll offset: no child gives 0 and enables refresh, the fading
     * header on top gives how far it moved up, and any other top row gives its full height.
     */
    private void calculateTranslate() {
        View topChild = getChildAt(0);
        if (topChild == null) {
            onNewScroll(0);
            setShowHeader();
        } else if (topChild == mSuperHeader) {
            int top = topChild.getTop();
            onNewScroll(-top);
        } else {
            onNewScroll(mSuperHeader.getHeight());
        }
    }

    /**
     * The usable fade range is the fading header's height minus the title bar height, and the
     * alpha scales the clamped offset over that range.
     */
    private void onNewScroll(int scrollPosition) {
        int headerHeight = mSuperHeader.getHeight() - getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        // Example: header 300 and title bar 100 give a range of 200; an offset of 50 gives 0.25
        // and alpha 63, and an offset of 250 clamps to 200 and gives 255.
        float ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
        int newAlpha = (int) (ratio * 255);
        // Pull-to-refresh is on only at alpha 0, which means the fading header is fully scrolled
        // in.
        if (newAlpha == 0) {
            setShowHeader();
        } else {
            setHideHeader();
        }
        if (mOnTranslateListener != null) {
            mOnTranslateListener.onTranslate(newAlpha);
        }
    }

    /**
     * 进行头部View的测量
     *
     * @param child
     */
    private void measureView(View child) {
        // Inflating with a null parent leaves no layout params, so MATCH_PARENT by WRAP_CONTENT is
        // assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; anything else is unbounded, so
        // getMeasuredHeight returns the content's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 当加载完较新数据时调用，隐藏顶部视图，重置界面
     */
    private void onRefreshComplete() {
        // Slides the header back to hidden.
        changeHeaderViewByState(DONE);
    }

    /**
     * 根据状态改变顶部刷新视图
     *
     * @param targetState
     */
    public void changeHeaderViewByState(final int targetState) {
        // RELEASE_TO_REFRESH, PULL_TO_REFRESH, AUTO_FLING and ERROR set mCurrentState at once, but
        // REFRESHING and DONE set it only when their slide ends, so the old state holds during the
        // slide.
        switch (targetState) {
            case RELEASE_TO_REFRESH:
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.GONE);

                // The arrow animation is restarted from the beginning each time the state is
                // entered.
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(popAnimation);

                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_release_label));
                mCurrentState = targetState;
                break;
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.GONE);

                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);

                // The reverse animation plays only when coming back from release-to-refresh,
                // because isBack is set only on that path.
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

                // Slides from the current padding to fully shown; after AUTO_FLING the padding is
                // already 0, so the duration is 0 and the finish action is posted on the first
                // run.
                UpdateSuccessAnimationRunnable refreshRunnable = new UpdateSuccessAnimationRunnable();
                refreshRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                refreshRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        headView.setPadding(0, 0, 0, 0);
                        mCurrentState = targetState;
                        // Only a marked refresh calls onRefresh, and only once, because the flag
                        // is cleared first.
                        if(mCanRefleashAtTime){
                            mCanRefleashAtTime =false;
                            if (mOnPullDownListener != null) {
                                mOnPullDownListener.onRefresh();
                            }
                        }
                    }
                });
                post(refreshRunnable);
                break;
            case AUTO_FLING:
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.INVISIBLE);

                tipsTextview.setText(mContext.getResources().getString(R.string.pull_to_refresh_refreshing_label));
                // The state is set before the slide, so the touch code ignores drags while the
                // header settles.
                mCurrentState = targetState;
                UpdateSuccessAnimationRunnable autoFlingRunnable = new UpdateSuccessAnimationRunnable();
                autoFlingRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                autoFlingRunnable.setFinishAction(new Runnable() {
                    @Override
					public void run() {
                        changeHeaderViewByState(REFRESHING);
					}
				});
				post(autoFlingRunnable);
                break;
            case DONE:
                UpdateSuccessAnimationRunnable doneRunnable = new UpdateSuccessAnimationRunnable();
                // Slides to -headContentHeight and only then restores the normal layout and sets
                // DONE.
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
                // The error panel is shown at full height at once, with no slide.
                headView.setPadding(0, 0, 0, 0);
                mHeadErrorLayout.setVisibility(View.VISIBLE);
                mHeadNormalLayout.setVisibility(View.INVISIBLE);
                mCurrentState = targetState;
                break;
        }
    }

	/**
	 * Listeners are never removed; each one added is kept for the life of the view.
	 */
	public void addTouchListener(OnTouchListener touchListener) {
		mTouchListenerList.add(touchListener);
	}

    /**
     * Starts a refresh in code: jumps to the top and runs the AUTO_FLING chain with the flag set,
     * so onRefresh fires; it does nothing while REFRESHING or ERROR.
     */
    public void update2RefreshStatus() {
        if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
            setSelection(0);
            mCanRefleashAtTime = true;
            changeHeaderViewByState(AUTO_FLING);
        }
    }

    /**
     * Ends a footer load and puts the given text in gray where the spinner was.
     */
    public void loadCompleteMsg(String msg) {
        mIsFetchMoreing = false;
        mFooterView.setVisibility(View.VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(View.INVISIBLE);

        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
        mFooterTextView.setText(msg);
    }

    /**
     * Shows the error panel with the message, then after 2000ms slides the header back to hidden.
     */
    private void onRefreshMsg(String msg) {
        changeHeaderViewByState(ERROR);
        mHeadErrorContentTxtView.setText(msg);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeHeaderViewByState(DONE);
            }
        }, 2000);
    }

    /**
     * Ends a footer load and restores the tap-to-load prompt.
     */
    public void loadMoreComplete() {
        mIsFetchMoreing = false;
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
        mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
        mFooterLoadingView.setVisibility(View.GONE);
    }

    /**
     * 用于下拉刷新结束后的回调
     */
    public void refreshComplete() {
        // Waits 500ms before hiding, and does nothing if the header is in ERROR, so an error
        // message is not hidden early.
        postDelayed(new Runnable() {
	  			@Override
	  			public void run() {
	  				if (mCurrentState != ERROR) {
	  	                onRefreshComplete();
	  				}
	  			}
	  		}, 500);
    }

    /**
     * 设置刷新事件监听器
     *
     * @param onPullDownListener
     */
    public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
        mOnPullDownListener = onPullDownListener;
    }

    public void setOnTranslateListener(OnTranslateListener onTranslateListener) {
        mOnTranslateListener = onTranslateListener;
    }

    /**
     * 添加底部加载提示
     *
     * @param context
     */
    private void initFooterViewAndListView(Context context) {
        // The footer is tapped to load more, as an alternative to scrolling to the end.
        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_down_footer, null);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);

        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same mIsFetchMoreing guard as onListViewBottomMore, so a tap and a
                // scroll cannot both start a load.
                if (!mIsFetchMoreing && mOnPullDownListener != null) {
                    mIsFetchMoreing = true;
                    mFooterTextView.setVisibility(View.INVISIBLE);
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onMore();
                }
            }
        });

        addFooterView(mFooterView);
        setHideFooter();
    }

    /**
     * 判断是否满一屏的ListView
     *
     * @return
     */
    private boolean isFillScreenItem() {
        // Counts leave out footer rows: first 0 and last 9 with one footer give 9 visible rows,
        // and 21 counted rows give 20, so 9 < 20 means the rows overflow the screen.
        final int firstVisiblePosition = getFirstVisiblePosition();
        final int lastVisiblePostion = getLastVisiblePosition() - getFooterViewsCount();
        final int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
        final int totalItemCount = getCount() - getFooterViewsCount();

        boolean isFillScreen = false;
        if (visibleItemCount < totalItemCount) {
            isFillScreen = true;
        }
        return isFillScreen;
    }

    /**
     * ListView滚动到底部时调用的方法，返回是否触发了加载
     */
    public boolean onListViewBottomMore() {
        // Returns whether this call started a load; it returns false while one is running or when
        // no listener is set.
        boolean isFetchMore = false;
        if (!mIsFetchMoreing && mOnPullDownListener != null) {
            mIsFetchMoreing = true;
            mOnPullDownListener.onMore();
            isFetchMore = true;
        }
        return isFetchMore;
    }

    /**
     * Only stops new pulls; a refresh that is already running carries on.
     */
    public void setHideHeader() {
        mIsRefreshable = false;
    }

    public void setShowHeader() {
        mIsRefreshable = true;
    }

    /**
     * 隐藏底部
     */
    public void setHideFooter() {
        // GONE plus a large negative top padding collapses the footer row so it takes no room.
        mFooterView.setVisibility(View.GONE);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterView.setPadding(0, -10000, 0, 0);
    }

    /**
     * 显示底部
     */
    public void setShowFooter() {
        // Shows the footer with the spinner and the text hidden, as during a load.
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setPadding(0, 0, 0, 0);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 判断底部视图是否已经显示
     */
    public boolean isFooterShown() {
        // isShown also needs every ancestor to be visible, not just the footer itself.
        return mFooterView.isShown();
    }

    /**
     * onRefresh comes from a pull or update2RefreshStatus; onMore comes from the footer tap or a
     * scroll near the end, and both are answered by the completion methods.
     */
    public interface OnPullDownListener {
        /**
         * 刷新
         */
        public void onRefresh();

        /**
         * 加载更多
         */
        public void onMore();
    }

    public interface OnListViewScrollListener{
        /**
         * 滚动
         */
        void onListViewScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount);
    }

    @Override
    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Both overloads record the view so the returnTop methods can subtract the header count from
     * positions.
     */
    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewList.add(v);
        super.addHeaderView(v, data, isSelectable);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Keeps a reference because ListView offers no getter for its scroll listener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        super.setOnScrollListener(l);
        onScrollListener = l;
    }

    public void setOnListViewScrollListener(OnListViewScrollListener listener){
        mListViewScrollListener=listener;
    }

    /**
     * An IndexOutOfBoundsException or StackOverflowError raised while drawing children is caught
     * and dropped, so the draw pass returns normally.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try{
            super.dispatchDraw(canvas);
        }catch(IndexOutOfBoundsException e){

        }catch(StackOverflowError e){

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	try {
    		// A cancel at a non-zero point sends the scroll listener an idle state; the synthetic
    		// cancels in the returnTop methods are at (0,0), so they are left out.
    		if (ev.getAction() == MotionEvent.ACTION_CANCEL && (ev.getX() != 0 || ev.getY() != 0)) {
    			if (onScrollListener != null) {
        			onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
        		}
        	}
        	// Extra listeners see each down here, in addition to the ListViewTouchListener path.
        	if (ev.getAction() == MotionEvent.ACTION_DOWN && !CommonUtil.isEmpty(mTouchListenerList)) {
        		for (OnTouchListener touchListener : mTouchListenerList) {
        			touchListener.onTouch(this, ev);
        		}
        	}
        	return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }

    // 返回顶部
    public void returnTopByPosition(final int scrollOffsetMost, final int duration, final int durationOffset) {
        // Header rows are subtracted to get a row position; for example, 3 headers with first
        // visible 1 give -2, which stops the method below.
        final int headerSize = mHeaderViewList.size();
        int firstVisiblePosition = getFirstVisiblePosition() - headerSize;
        // 当mHeaderViewLIst.size()大于1，返回顶部所得到的firstVisiblePostion为负，为了防止这种情况的发生，加入此判断
        if (firstVisiblePosition + 1 < 0) {
            return;
        }
        int selectPosition;
        // Jumps no more than scrollOffsetMost rows: first row 30 with an offset of 10
        // smooth-scrolls to 20, and 10 or fewer rows go to 0.
        if (firstVisiblePosition > scrollOffsetMost) {
            selectPosition = firstVisiblePosition - scrollOffsetMost;
        } else {
            selectPosition = 0;
        }
        smoothScrollToPosition(selectPosition);
        // After duration ms, a synthetic cancel and up end any scroll still running, then the list
        // jumps to position 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollOverListView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                ScrollOverListView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                ScrollOverListView.this.setSelection(0);
            }
        }, duration);

        // A second check durationOffset ms later jumps to the top again if the list is still past
        // the first row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = getFirstVisiblePosition() - headerSize;
                if (firstVisiblePosition > 0) {
                    ScrollOverListView.this.setSelection(0);
                }
            }
        }, duration + durationOffset);
    }

    public void returnTopByPosition(final int scrollOffsetMost, final int duration) {
        returnTopByPosition(scrollOffsetMost, duration, 100);
    }

    // 返回顶部
    public void returnTopByDistance(final int distance, final int duration, final int durationOffset) {
        // A zero distance does nothing, so no synthetic events are sent.
        if (distance == 0) {
            return;
        }
        final int headerSize = mHeaderViewList.size();
        // A negative distance scrolls the content toward the top.
        this.smoothScrollBy(-distance, duration);
        // Stops the scroll halfway through its duration with a cancel and an up, then jumps to
        // position 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollOverListView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                ScrollOverListView.this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
                ScrollOverListView.this.setSelection(0);
            }
        }, duration / 2);

        // A later check, durationOffset ms after that, catches a list that is still below the
        // first row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = getFirstVisiblePosition() - headerSize;
                if (firstVisiblePosition > 0) {
                    ScrollOverListView.this.setSelection(0);
                }
            }
        }, duration / 2 + durationOffset);
    }

    public void returnTopByDistance(final int distance, final int duration) {
        returnTopByDistance(distance, duration, 100);
    }

    public void setOnMoveTouchListener(OnMoveTouchListener listener) {
        this.mMoveTouchListener = listener;
    }

    public void setOnScrollTopListener(OnScrollTopListener listener) {
        this.mOnScrollTopListener = listener;
    }

    public interface OnMoveTouchListener {
        public void onMoveUp();

        public void onMoveDown();
    }

    public interface OnScrollTopListener {
        public void listScrollTop();
    }

    public interface OnTranslateListener {
        public void onTranslate(int newAlpha);
    }

	/**
	 * Returns false so ListView still handles every event after the listeners are told.
	 */
	private class ListViewTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (!CommonUtil.isEmpty(mTouchListenerList)) {
				for (OnTouchListener touchListener : mTouchListenerList) {
					touchListener.onTouch(view, motionEvent);
				}
			}
			return false;
		}
	}

    /**
     * Animates the header top padding with deceleration, one step per queue pass; mIsStart is
     * never reset, so each instance runs only once.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        int mStartHeight;
        int mEndHeight;
        int mDuration;
        long mStartTime;
        boolean mIsStart;
        Runnable mFinishAction;
        DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0F);
        
        public void setAnimationPosition(int startHeight, int endHeight) {
            this.mStartHeight = startHeight;
            this.mEndHeight = endHeight;
            // The duration scales with distance: with headContentHeight 60, moving from -30 to 0
            // takes 30 * 350 / 60 = 175ms, and distances over the header height are capped at 350.
            this.mDuration = (Math.abs(mStartHeight - mEndHeight) * UPDATE_SUCCESS_ANIMATION_DURATION) / headContentHeight;
            this.mDuration = this.mDuration <= UPDATE_SUCCESS_ANIMATION_DURATION ? this.mDuration : UPDATE_SUCCESS_ANIMATION_DURATION;
        }

        public void setFinishAction(Runnable finishAction) {
            this.mFinishAction = finishAction;
        }
        
		@Override
		public void run() {
            // The clock starts on the first run, not when the runnable is built.
            if (!mIsStart) {
            	mStartTime = System.currentTimeMillis();
            	mIsStart = true;
            }
            long delta = System.currentTimeMillis() - mStartTime;
            if (delta < mDuration) {
                // Example: a 175ms duration at 87ms gives t about 0.497, which decelerates to
                // about 0.747, so a -30 to 0 slide sets padding -30 + 22 = -8.
                float interpolatoryDelta = mInterpolator.getInterpolation((float) delta / (float) mDuration);
                // A zero fraction would set the start padding again, so that frame is skipped.
                if (interpolatoryDelta != 0) {
                    headView.setPadding(0, this.mStartHeight - (int) ((float) (this.mStartHeight - this.mEndHeight) * interpolatoryDelta), 0, 0);
                }
                ScrollOverListView.this.post(this);
            } else {
                // The last step sets the exact end padding before posting the finish action, so
                // rounding never leaves the header short.
                headView.setPadding(0, this.mEndHeight, 0, 0);
                if(mFinishAction != null) {
                    ScrollOverListView.this.post(mFinishAction);
                }
            }
		}
	}
}
