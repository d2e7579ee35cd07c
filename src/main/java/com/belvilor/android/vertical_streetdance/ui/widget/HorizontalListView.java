/*
 * Wraps a RecyclerView to report when a horizontal scroll settles at either end of its data. The
 * scroll listener remembers the direction of the last movement. Once scrolling goes idle,
 * checkLoadMore compares the fully visible edge item with the adapter bounds and calls onLoadLeft
 * or onLoadRight.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;

/**
 * Horizontal recycler list that tells its listener when it is scrolled to its left or right end,
 * so more items can be loaded there.
 */
public class HorizontalListView extends RecyclerView {

	public interface OnLoadMoreListener {
		void onLoadLeft();

		void onLoadRight();
	}

	private OnLoadMoreListener mLoadMoreListener;
	/**
	 * Holds the sign of the last nonzero horizontal scroll step: positive towards the end of the
	 * list, negative towards the start.
	 */
	private int mLastDx;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Zero steps are skipped so that a final still frame does not erase the direction.
				if (dx != 0) {
					mLastDx = dx;
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE) {
					checkLoadMore();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setAbsAdapter(AbsRecyclerAdapter<?> adapter) {
		setAdapter(adapter);
	}

	/**
	 * Needs a listener, an adapter and a LinearLayoutManager, and otherwise does nothing. Example:
	 * with 20 items, a rightward scroll that leaves item 19 fully visible calls onLoadRight. It
	 * fires again each time the list settles at the same end.
	 */
	private void checkLoadMore() {
		if (mLoadMoreListener == null || getAdapter() == null
				|| !(getLayoutManager() instanceof LinearLayoutManager)) {
			return;
		}
		LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
		if (mLastDx > 0 && lm.findLastCompletelyVisibleItemPosition() == getAdapter().getItemCount() - 1) {
			mLoadMoreListener.onLoadRight();
		} else if (mLastDx < 0 && lm.findFirstCompletelyVisibleItemPosition() == 0) {
			mLoadMoreListener.onLoadLeft();
		}
	}
}
