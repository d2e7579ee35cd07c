/*
 * List adapter that shows each AppInfo as a row with its icon and label.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.vertical_streetdance.R;

public class AppsAdapter extends AbsListAdapter<AppInfo> {

	public AppsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each returned
		// view holds only this position's icon and label.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_apps, null);
		ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
		imgIcon.setImageDrawable(mList.get(position).icon);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(mList.get(position).label);
		return view;
	}
}
