/*
 * Wraps one centred TextView used as a full-width "more" row of fixed height; callers set its text
 * and click handler and take the view from getView.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;

/**
 * @Description: 列表管理的更多 视图
 */
public class NavigationMoreView {

	private TextView mContentView;

	public NavigationMoreView(Context context) {

		// Height comes from the topic_bar_item_height dimen, and the width fills the parent
		// LinearLayout.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.topic_bar_item_height));

		mContentView = new TextView(context);
		mContentView.setGravity(Gravity.CENTER);
		mContentView.setTextColor(context.getResources().getColor(R.color.blue_normal));
		// This size is always replaced in getView, which sets the size in raw pixels.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 2.1311654E09F);
		mContentView.setLayoutParams(pm);
	}

	public TextView getView(){
		// getDimensionPixelSize already returns pixels, so the unit must be COMPLEX_UNIT_PX;
		// passing SP here would scale the size twice.
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WaquApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.text_size_small));
		return mContentView;
	}

	public void setStatus(String status) {
		mContentView.setText(status);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mContentView.setOnClickListener(onClickListener);
	}
}
