/*
 * A LinearLayout that shows every row of an AbsListAdapter as a direct child, with no recycling,
 * plus an optional header view and divider views. setAdapter rebuilds all children from scratch,
 * and notifyDataChanged reruns it with the current adapter. Divider, width, spacing and listener
 * settings therefore take effect only on the next rebuild. Clicks are routed through a tag holding
 * each row's index.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

public class LinearListView  extends LinearLayout implements View.OnClickListener {

	public interface OnItemClickListener {
		public void onItemClick(View parent, View view, int position);
	}

	private AbsListAdapter mAdapter;
	private int mDividerHeight;
	/**
	 * Passed straight to setBackgroundColor, so it must hold a color value, not a resource id.
	 */
	private int mColorResId;
	private View mHeaderView;
	/**
	 * When positive, becomes the left margin of every item row.
	 */
	private int mSpacing;
	private OnItemClickListener mItemListener;
	/**
	 * When true, a divider follows every row including the last; when false, the last divider is
	 * dropped.
	 */
	private boolean mEnabled = true;

	/**
	 * Zero means each row matches the parent width; any other value is used as a fixed pixel
	 * width.
	 */
	private int mWidth = 0;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDivider(int dividerHeight) {
		mDividerHeight = dividerHeight;
	}

	public void setDividerColor(int colorResId) {
		mColorResId = colorResId;
	}

	public void setFooterEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setItemWidth(int width){
		mWidth = width;
	}
	/**
	 * 获取列表Adapter
	 */
	public AbsListAdapter getAdapter(){
		return mAdapter;
	}

	/**
	 * 通知列表Adapter数据变化
	 */
	public void notifyDataChanged(){
		if(mAdapter != null){
			setAdapter(mAdapter);
		}
	}

	/**
	 * Clears all children, re-adds the header first, then inflates each row with a null
	 * convertView and parent, so every row is a new view.
	 */
	public void setAdapter(AbsListAdapter adapter) {
		if(getChildCount() > 0){
			removeAllViews();
		}
		if (mHeaderView != null) {
			addView(mHeaderView);
		}

		mAdapter = adapter;

		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);

			LinearLayout.LayoutParams lp = new LayoutParams(mWidth==0 ? LayoutParams.MATCH_PARENT : mWidth,
					LayoutParams.WRAP_CONTENT);
						
			if(mSpacing > 0){
				lp.setMargins(mSpacing, 0, 0, 0);
			}
			view.setLayoutParams(lp);

			// The listener must be set before this call; rows built without it get no click
			// handling or index tag.
			if(mItemListener != null){
				view.setTag(i);
				view.setOnClickListener(this);
			}

			addView(view);
			// With 3 rows and a positive divider height, enabled footers give 3 dividers and
			// disabled footers give 2.
			if (mEnabled) {
				addDividerView();
			} else {
				if (i != adapter.getCount() - 1) {
					addDividerView();
				}
			}
		}
	}

	private void addDividerView() {
		if (mDividerHeight > 0) {
			View view = new View(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					mDividerHeight);
			view.setLayoutParams(lp);
			view.setBackgroundColor(mColorResId);
			addView(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		mItemListener = listener;
	}

	/**
	 * The tag is the Integer row index stored in setAdapter, passed to the listener with this list
	 * as parent.
	 */
	@Override
	public void onClick(View view) {
		mItemListener.onItemClick(this, view, (Integer) view.getTag());
	}
}
