/*
 * init stores the anchor, labels and listener and installs a long-click listener on the anchor.
 * Each long press shows a focusable PopupWindow whose content is built once and cached. The
 * content is a vertical column holding the dark row with one TextView per label, then the
 * indicator view if one is set. Changing the indicator or its size drops the cached window, so the
 * next long press rebuilds it. Clicking an item closes the popup and reports the anchor, its list
 * row position and the item index.
 */
package com.belvilor.android.vertical_streetdance.im.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;

import java.util.List;

/**
 * A dark row of menu items that pops up above a view when it is long-pressed (e.g. "复制" and
 * "删除" on a chat bubble), with an optional arrow under it pointing at the view.
 */
public class PopupList {

	private Context mContext;
	private View mAnchorView;
	private List<String> mItems;
	private OnPopupListClickListener mListener;
	private View mIndicatorView;
	/**
	 * A value of zero or less means wrap content in that direction.
	 */
	private int mIndicatorWidth;
	private int mIndicatorHeight;
	private PopupWindow mPopupWindow;

	public void init(Context context, View anchorView, List<String> items, OnPopupListClickListener listener) {
		mContext = context;
		mAnchorView = anchorView;
		mItems = items;
		mListener = listener;
		anchorView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopupListWindow();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	public void setIndicatorView(View indicatorView) {
		mIndicatorView = indicatorView;
		mPopupWindow = null;
	}

	public void setIndicatorSize(int width, int height) {
		mIndicatorWidth = width;
		mIndicatorHeight = height;
		mPopupWindow = null;
	}

	private void showPopupListWindow() {
		if (mPopupWindow == null) {
			// Focusable, with a transparent background and outside touches enabled, so a tap
			// outside the popup closes it.
			mPopupWindow = new PopupWindow(buildContent(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mPopupWindow.setOutsideTouchable(true);
		}
		View content = mPopupWindow.getContentView();
		// Measured unconstrained on every show, because the size is needed before placing the
		// window.
		content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		mAnchorView.getLocationInWindow(location);
		// Centres the popup over the anchor in window coordinates: an anchor at x 100 and 200
		// wide, with content 120 wide, gives x = 100 + 100 - 60 = 140.
		int x = location[0] + mAnchorView.getWidth() / 2 - content.getMeasuredWidth() / 2;
		// The popup's bottom edge sits on the anchor's top edge.
		int y = location[1] - content.getMeasuredHeight();
		// Negative positions are clamped to 0, so near the left or top edge the popup sticks to
		// the edge and is no longer centred.
		mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
	}

	private View buildContent() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout row = new LinearLayout(mContext);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#CC000000"));
		background.setCornerRadius(ScreenUtil.dip2px(mContext, 4));
		row.setBackgroundDrawable(background);
		int padH = ScreenUtil.dip2px(mContext, 14), padV = ScreenUtil.dip2px(mContext, 8);
		for (int i = 0; i < mItems.size(); i++) {
			// Copied to a final local so the click listener can capture this item's index.
			final int position = i;
			TextView item = new TextView(mContext);
			item.setText(mItems.get(i));
			item.setTextColor(Color.WHITE);
			item.setTextSize(14);
			item.setPadding(padH, padV, padH, padV);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopupWindow.dismiss();
					if (mListener != null) {
						mListener.onPopupListClick(mAnchorView, getContextPosition(), position);
					}
				}
			});
			row.addView(item);
		}
		root.addView(row);
		if (mIndicatorView != null) {
			root.addView(mIndicatorView, new LinearLayout.LayoutParams(
					mIndicatorWidth > 0 ? mIndicatorWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
					mIndicatorHeight > 0 ? mIndicatorHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return root;
	}

	/**
	 * Position of the pressed view's row when it sits in a list, else -1.
	 */
	private int getContextPosition() {
		View child = mAnchorView;
		// Walks upward from the anchor, so getPositionForView receives the AdapterView's direct
		// child, the row view, rather than the anchor itself.
		for (ViewParent parent = child.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				return ((AdapterView<?>) parent).getPositionForView(child);
			}
			child = (View) parent;
		}
		// Reached when no AdapterView sits above the anchor.
		return -1;
	}

	public interface OnPopupListClickListener {
		void onPopupListClick(View contextView, int contextPosition, int position);
	}
}
