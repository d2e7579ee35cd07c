/*
 * Horizontal scroller that lays out every adapter item at once in a single LinearLayout, with no
 * view recycling. setAdapter asks the adapter for every view, wraps each one, and attaches click
 * handling that reports a position only when it differs from the remembered current index.
 * checkedItem recolours the items' topic names to mark one as current. Scroll changes go to an
 * optional listener.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

import java.util.ArrayList;
import java.util.List;

public class HListView extends HorizontalScrollView {
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	public interface  OnHScrollListener{
		void onHScroll(View v, int dx, int dy);
	}

	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout mViewItemContainer;// ScrollView的唯一子View必须为ViewGroup
	private BaseAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;
	private OnHScrollListener mHScrollListener;
	/**
	 * The adapter's views in order; checkedItem uses them to find each item's topic name.
	 */
	private List<View> mItemList;

	/**
	 * Index of the current item; taps on it go unreported. setAdapter resets it to 0 and
	 * initPreIndex(int) sets it directly.
	 */
	private int preIndex;
	private int mDivider;
	
	public HListView(Context context) {
		super(context);
		init();
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		// Default gap of 8 dp in pixels between items; setDivider affects only items built by a
		// later setAdapter.
		mDivider = ScreenUtil.dip2px(getContext(), 8);
		mItemList = new ArrayList<View>();
		mLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.gravity = Gravity.CENTER_VERTICAL;

		mViewItemContainer = new LinearLayout(getContext());
		mViewItemContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mViewItemContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public void setDivider(int divider) {
		mDivider = divider;
	}
	
	public void checkedItem(int index){
		for (int i = 0; i < mItemList.size(); i++) {
			View view = mItemList.get(i);
			// Each item must hold a TextView with id tv_topic_name, or this throws; an index
			// outside the list colours every item as unselected.
			if(i != index){
				((TextView) view.findViewById(R.id.tv_topic_name)).setTextColor(getContext().getResources().getColor(R.color.like_tab_text_color));
			}else{
				((TextView) view.findViewById(R.id.tv_topic_name)).setTextColor(getContext().getResources().getColor(R.color.blue_normal));
			}
		}
	}

	/**
	 * 初始化重置preIndex
	 */
	public void initPreIndex() {
		preIndex = 0;
	}

	public void initPreIndex(int index) {
		preIndex = index;
	}

	/**
	 * 绑定一个适配器，这里没有View的重用能力
	 * 
	 * @param adapter 提供各项View的适配器
	 */
	public void setAdapter(BaseAdapter adapter) {
		initPreIndex();
		mItemList.clear();
		mViewItemContainer.removeAllViews();
		this.mAdapter = adapter;
		if (mAdapter != null) {
			// getView receives null for both convertView and parent, so the adapter must build a
			// fresh view each time.
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, null);
				final int index = i;
				LinearLayout itemWrapper;
				// The first item gets no left margin and each later one gets mDivider, so gaps
				// appear only between items; the margin sits on the item inside its own wrapper.
				if (i == 0) {
					itemWrapper = wrapItem(v, 0 , 0);
				} else {
					itemWrapper = wrapItem(v, mDivider , 0);
				}
				
				mItemList.add(v);
				mViewItemContainer.addView(itemWrapper, mLayoutParams);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the current item does nothing; with no listener set, preIndex
						// does not move either, so taps change the current index only once a
						// listener exists.
						if (preIndex != index) {
							if(mOnItemClickListener != null){
								preIndex = index;
								mOnItemClickListener.onItemClick(v, index);
							}
						}
					}
				});
			}
		}
	}

	private LinearLayout wrapItem(View child, int marginLeft,
			int marginRight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(marginLeft, 0, marginRight, 0);
		child.setLayoutParams(params);
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.addView(child);
		return linearLayout;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if(mHScrollListener != null){
			// The dx and dy arguments receive the absolute offsets from getScrollX and getScrollY,
			// not deltas.
			mHScrollListener.onHScroll(this, getScrollX(), getScrollY());
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}
	

	public void setOnItemClickListener(OnItemClickListener ls) {
		this.mOnItemClickListener = ls;
	}
	
	public void setOnHScrollListener(OnHScrollListener hScrollListener){
		this.mHScrollListener = hScrollListener;
	}

}
