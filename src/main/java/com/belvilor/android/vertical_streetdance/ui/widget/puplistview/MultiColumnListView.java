/*
 * Extends ScrollGridListView with a way to trigger a refresh from code and a public name for
 * finishing load-more.
 */
package com.belvilor.android.vertical_streetdance.ui.widget.puplistview;

import android.content.Context;
import android.util.AttributeSet;

import com.belvilor.android.vertical_streetdance.ui.widget.ScrollGridListView;

/**
 * Two-column (waterfall) list with pull-to-refresh and load-more, as ScrollGridListView, which
 * can also start a refresh by itself.
 */
public class MultiColumnListView extends ScrollGridListView {
	private OnPullDownListener mPullDownListener;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnPullDownListener(OnPullDownListener listener) {
		super.setOnPullDownListener(listener);
		// Kept here so update2RefreshStatus can call onRefresh itself. The same listener is also
		// passed to the superclass, which uses it for pulls made by the user.
		mPullDownListener = listener;
	}

	/**
	 * Scrolls to the top, shows the refreshing header and asks the listener to refresh.
	 */
	public void update2RefreshStatus() {
		setSelection(0);
		changeHeaderViewByState(AUTO_FLING);
		if (mPullDownListener != null) {
			mPullDownListener.onRefresh();
		}
	}

	public void onLoadMoreComplete() {
		loadMoreComplete();
	}
}
