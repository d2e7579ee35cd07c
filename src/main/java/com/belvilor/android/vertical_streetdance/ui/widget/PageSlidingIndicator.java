/*
 * Shows one tab per ViewPager page, built from the adapter's page titles inside a horizontal
 * scroll strip, and draws a coloured underline beneath the current tab. A PageListener on the
 * pager keeps mCurrentPosition and mPositionOffset in step with scrolling. onDraw reads those two
 * fields to slide the underline between tabs, and onPageSelected recolours the titles. Pager
 * events are then passed on to an optional delegate. The tabs come from the pager's adapter, so it
 * must be set before setViewPager or notifyDataSetChanged runs.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * Row of page titles above a ViewPager, with a line under the current page that follows the
 * pager's scrolling. A tap on a tab selects its page; a tap on the current tab is reported to the
 * OnSelectTabClickListener. Each tab can carry an unread count.
 */
public class PageSlidingIndicator extends HorizontalScrollView {

	public interface OnSelectTabClickListener {
		void selectedTabClick();
	}

	public interface OnSelectedClickListener {
		void selectedClick(int position);
	}

	/**
	 * Holds one horizontal LinearLayout per tab. In each, child 0 is the title TextView and child
	 * 1 is the count badge; updateTabStyles and updateCountTv cast by these indexes.
	 */
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegateListener;
	private OnSelectTabClickListener mSelectTabClickListener;
	private OnSelectedClickListener mSelectedClickListener;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * mCurrentPosition is the page at the left of the current scroll, and mPositionOffset is the
	 * fraction (0 to 1) scrolled past it. PageListener and setCurrentItem write them, and onDraw
	 * reads them.
	 */
	private int mCurrentPosition;
	private float mPositionOffset;
	/**
	 * True gives every tab an equal share of the strip; false sizes each tab to its title.
	 */
	private boolean mShouldExpand = true;
	private boolean mShowCount;
	private float mTextSize;
	private int mTextColor;
	private int mSelectedTextColor;
	private final int mLineHeight;
	private final int mTabPadding;

	public PageSlidingIndicator(Context context) {
		this(context, null);
	}

	public PageSlidingIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Fill viewport lets the tab row stretch across the strip when it is narrower.
		// setWillNotDraw(false) makes onDraw run so the underline is drawn.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mLineHeight = dp(2);
		mTabPadding = dp(12);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		mTextColor = getResources().getColor(R.color.color_95);
		mSelectedTextColor = getResources().getColor(R.color.blue_normal);
	}

	private int dp(float value) {
		// Rounds to the nearest pixel: at density 2.75, dp(2) is (int) (5.5 + 0.5) = 6.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.addOnPageChangeListener(new PageListener());
		// The current item is read before the tabs are rebuilt, so the right title is coloured at
		// once.
		mCurrentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// The delegate receives each pager event after the indicator has handled it.
		mDelegateListener = listener;
	}

	public void setOnSelectTabClickListener(OnSelectTabClickListener listener) {
		mSelectTabClickListener = listener;
	}

	/**
	 * With this listener set, a tap on another tab is handed to it instead of turning the page.
	 */
	public void setOnSelectedClickListener(OnSelectedClickListener listener) {
		mSelectedClickListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager adapter's page titles.
	 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null page title gives an empty tab.
			mTabsContainer.addView(createTab(i, title == null ? "" : title));
		}
		updateTabStyles();
	}

	private View createTab(final int position, CharSequence title) {
		LinearLayout tab = new LinearLayout(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		TextView titleTv = new TextView(getContext());
		titleTv.setText(title);
		titleTv.setSingleLine();
		tab.addView(titleTv);
		TextView countTv = new TextView(getContext());
		countTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		countTv.setTextColor(Color.WHITE);
		countTv.setGravity(Gravity.CENTER);
		countTv.setMinWidth(dp(16));
		countTv.setPadding(dp(4), 0, dp(4), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dp(8));
		countTv.setBackgroundDrawable(bg);
		countTv.setVisibility(GONE);
		LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, dp(16));
		countLp.leftMargin = dp(2);
		tab.addView(countTv, countLp);
		// A tap on the current tab goes to OnSelectTabClickListener. A tap on another tab goes to
		// OnSelectedClickListener when one is set; otherwise it turns the pager, whose
		// onPageSelected then restyles the tabs. Taps before setViewPager do nothing.
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPager == null) {
					return;
				}
				if (mPager.getCurrentItem() == position) {
					if (mSelectTabClickListener != null) {
						mSelectTabClickListener.selectedTabClick();
					}
				} else if (mSelectedClickListener != null) {
					mSelectedClickListener.selectedClick(position);
				} else {
					mPager.setCurrentItem(position);
				}
			}
		});
		// Width 0 with weight 1 splits the strip evenly. The choice is fixed when the tab is
		// created, which is why setShouldExpand rebuilds the tabs.
		tab.setLayoutParams(mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return tab;
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView titleTv = (TextView) ((LinearLayout) mTabsContainer.getChildAt(i)).getChildAt(0);
			// The size is in pixels because mTextSize already holds a converted dimension.
			titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			titleTv.setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
		}
		// Invalidating also redraws the underline, which takes mSelectedTextColor.
		invalidate();
	}

	public void setCurrentItem(int position) {
		setCurrentItem(position, true);
	}

	public void setCurrentItem(int position, boolean smoothScroll) {
		if (mPager != null) {
			mPager.setCurrentItem(position, smoothScroll);
		}
		// The position is set here as well as through the pager, so the highlight moves even with
		// no pager attached.
		mCurrentPosition = position;
		mPositionOffset = 0;
		updateTabStyles();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		notifyDataSetChanged();
	}

	public void setTabsContainerGravity(int gravity) {
		mTabsContainer.setGravity(gravity);
	}

	public void setTextSizeId(int dimenId) {
		mTextSize = getResources().getDimension(dimenId);
		updateTabStyles();
	}

	public void setTextColorResource(int colorId) {
		mTextColor = getResources().getColor(colorId);
		// The normal and selected colours become the same, so the current tab is marked only by
		// the underline, which also takes this colour.
		mSelectedTextColor = mTextColor;
		updateTabStyles();
	}

	public void setShowCount(boolean showCount) {
		// Only updateCountTv reads this flag; badges already on screen keep their state until it
		// is called again.
		mShowCount = showCount;
	}

	/**
	 * Shows the count on the tab at index; 0 or less hides it.
	 */
	public void updateCountTv(int index, int count) {
		if (index < 0 || index >= mTabsContainer.getChildCount()) {
			return;
		}
		TextView countTv = (TextView) ((LinearLayout) mTabsContainer.getChildAt(index)).getChildAt(1);
		// A count of 150 shows as "99+". The text is set even when the badge ends up hidden.
		countTv.setText(count > 99 ? "99+" : String.valueOf(count));
		countTv.setVisibility(mShowCount && count > 0 ? VISIBLE : GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		if (current == null) {
			return;
		}
		// The underline spans the tab minus its side padding.
		float left = current.getLeft() + mTabPadding;
		float right = current.getRight() - mTabPadding;
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// Between two pages the line slides from the current tab towards the next one.
		if (next != null && mPositionOffset > 0f) {
			// Example: current tab at 0-200, next tab at 200-400, padding 12, offset 0.25. Left
			// becomes 12 + (212 - 12) * 0.25 = 62, and right becomes 188 + (388 - 188) * 0.25 =
			// 238.
			left += (next.getLeft() + mTabPadding - left) * mPositionOffset;
			right += (next.getRight() - mTabPadding - right) * mPositionOffset;
		}
		mLinePaint.setColor(mSelectedTextColor);
		// The underline runs along the bottom edge and is mLineHeight (2dp) tall.
		canvas.drawRect(left, getHeight() - mLineHeight, right, getHeight(), mLinePaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mPositionOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls the strip so the current tab is centred: a tab at left 600 with width
				// 200, in an 800-wide strip, gives 600 - 400 + 100 = 300. HorizontalScrollView
				// clamps the value at its ends.
				smoothScrollTo(tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2, 0);
			}
			// Only the underline moves while scrolling; title colours change in onPageSelected.
			invalidate();
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			mPositionOffset = 0;
			// Resetting the offset snaps the underline fully under the selected tab.
			updateTabStyles();
			if (mDelegateListener != null) {
				mDelegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegateListener != null) {
				mDelegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
