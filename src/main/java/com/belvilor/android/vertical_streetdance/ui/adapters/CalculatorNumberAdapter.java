/*
 * Ten-key adapter for a grid. getItem maps positions 0 to 8 to the digits 1 to 9 and position 9 to
 * 0, and getView shows that digit in a centred text view built in code.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;

/**
 * Number keys of the lock keyboard: 1 to 9, then 0 at position 9.
 */
public class CalculatorNumberAdapter extends BaseAdapter {
	private static final int KEY_COUNT = 10;
	private Context mContext;

	public CalculatorNumberAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return KEY_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return position == 9 ? 0 : position + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is taken to be a TextView made below; it gets only new text and keeps
		// its size and colour.
		TextView keyTv = (TextView) convertView;
		if (keyTv == null) {
			keyTv = new TextView(mContext);
			// Each key is 56 dp tall, converted to pixels for the screen's density.
			keyTv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					ScreenUtil.dip2px(mContext, 56)));
			keyTv.setGravity(Gravity.CENTER);
			keyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			keyTv.setTextColor(mContext.getResources().getColor(R.color.color_95));
		}
		// Position 4, for example, shows the text 5, and position 9 shows 0.
		keyTv.setText(String.valueOf(getItem(position)));
		return keyTv;
	}
}
