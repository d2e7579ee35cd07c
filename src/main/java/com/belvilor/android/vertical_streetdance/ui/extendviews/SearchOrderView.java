/*
 * Shows three sort tabs (multiple, latest, most hot) from an inflated layout and marks one of them
 * as chosen. Callers attach one shared click listener to all three tabs and identify the tapped
 * tab by comparing it with the getters. They then pass that tab to checkOrderTab, which moves the
 * selected state and the right-hand check icon onto it. showView makes the view visible and
 * replays a scale-in animation on the content layout.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

public class SearchOrderView extends LinearLayout {

	public static final String ORDER_TIME = "time";//倒序
	public static final String ORDER_HOT = "hot";//热度倒序
	public static final String ORDER_ALL = "all";

	private TextView mMultipleTv;
	private TextView mLastNewTv;
	private TextView mMostHotTv;
	private Context mContext;
	private LinearLayout mContentLayout;

	private String mRefer;

	public SearchOrderView(Context context) {
		super(context);
		init();
	}

	public SearchOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mContext = getContext();
		// Inflating with this as the root attaches the layout's children directly under this
		// LinearLayout, so the findViewById calls below search that inflated tree.
		LayoutInflater.from(mContext).inflate(R.layout.layer_search_sort_view, this);
		mContentLayout = (LinearLayout) findViewById(R.id.ll_content);

		mMultipleTv = (TextView) findViewById(R.id.tv_multiple_order);
		mLastNewTv = (TextView) findViewById(R.id.tv_last_update);
		mMostHotTv = (TextView) findViewById(R.id.tv_most_hot);

		// The multiple tab is the default, so a freshly built view already shows one tab checked
		// before any click.
		checkOrderTab(mMultipleTv);
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	public void showView() {
		setVisibility(View.VISIBLE);
		// Clearing first stops any animation still running from an earlier showView, so the
		// scale-in restarts from its beginning.
		mContentLayout.clearAnimation();
		mContentLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.scale_in_top));
	}

	public void setOnViewClick(View.OnClickListener listener) {
		// A null listener is ignored, which leaves any listeners already on the tabs in place.
		if(null != listener) {
			mMultipleTv.setOnClickListener(listener);
			mLastNewTv.setOnClickListener(listener);
			mMostHotTv.setOnClickListener(listener);
		}
	}

	/**
	 * Matches by reference, not by id, so any view other than the three tabs changes nothing. Each
	 * branch selects exactly one tab and gives only that tab the right-side check drawable. It
	 * clears the drawables on the other two, where 0 means no drawable.
	 */
	public void checkOrderTab(TextView textView) {
		if(textView == mMostHotTv) {
			mMostHotTv.setSelected(true);
			mMultipleTv.setSelected(false);
			mLastNewTv.setSelected(false);

			mMostHotTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_number_right, 0);
			mMultipleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mLastNewTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if(textView == mMultipleTv) {
			mMostHotTv.setSelected(false);
			mMultipleTv.setSelected(true);
			mLastNewTv.setSelected(false);

			mMostHotTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mMultipleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_number_right, 0);
			mLastNewTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} else if (textView == mLastNewTv){
			mMostHotTv.setSelected(false);
			mMultipleTv.setSelected(false);
			mLastNewTv.setSelected(true);

			mMostHotTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mMultipleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			mLastNewTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_number_right, 0);
		}
	}

	/**
	 * These getters let a shared click listener tell which tab was tapped by comparing references
	 * before it calls checkOrderTab.
	 */
	public TextView getMultipleTv() {
		return mMultipleTv;
	}

	public TextView getMostHotTv() {
		return mMostHotTv;
	}

	public TextView getLastNewTv() {
		return mLastNewTv;
	}
}
