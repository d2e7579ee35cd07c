/*
 * Compound view inflating layer_title_count_view with a title and a count badge; setText changes
 * the title and setCountTv shows or hides the badge.
 */
package com.belvilor.android.vertical_streetdance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_streetdance.R;

/**
 * 标题及计数
 *
 * */
public class TitleCountView extends RelativeLayout {
	
	private TextView mTitleTv;
	private TextView mCountTv;

	public TitleCountView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.layer_title_count_view, this);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mCountTv = (TextView) findViewById(R.id.tv_update_count);
	}

	public TitleCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.layer_title_count_view, this);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mCountTv = (TextView) findViewById(R.id.tv_update_count);
	}
	
	public void setText(CharSequence text) {
		mTitleTv.setText(text);
	}

	public TextView getmTitleTv() {
		return mTitleTv;
	}

	/**
	 * 数量大于0时显示，超过9显示9+
	 */
	public void setCountTv(int count) {
		// Example: 0 or -3 hides the badge, 5 shows "5", and 12 shows "9+".
		if (count <= 0) {
			mCountTv.setVisibility(View.GONE);
		} else {
			mCountTv.setVisibility(View.VISIBLE);
			mCountTv.setText(count > 9 ? "9+" : String.valueOf(count));
		}
	}
}
