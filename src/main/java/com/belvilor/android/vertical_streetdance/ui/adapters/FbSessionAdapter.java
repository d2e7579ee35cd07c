/*
 * List adapter that shows each feedback session as a row with its date, message, selected preset
 * text and a count of new replies.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_streetdance.R;

public class FbSessionAdapter extends AbsListAdapter<FbMessageSession> {

	public FbSessionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FbMessageSession ms = getList().get(position);
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_session, null);
			holder.dataTv = (TextView) convertView.findViewById(R.id.tv_date);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.msgInfoTv = (TextView) convertView.findViewById(R.id.tv_msg_info);
			holder.tipCountTv = (TextView) convertView.findViewById(R.id.tv_tip_size);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dataTv.setText(DateUtil.formatDate(ms.createTime, "MM-dd"));
		holder.titleTv.setText(ms.message);
		holder.msgInfoTv.setText(ms.selectedPresets);

		// The badge is shown only for a positive newCount and hidden otherwise, which also clears
		// a badge left on a recycled row.
		if (ms.newCount > 0) {
			holder.tipCountTv.setText(String.valueOf(ms.newCount));
			holder.tipCountTv.setVisibility(View.VISIBLE);
		} else {
			holder.tipCountTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView dataTv;
		TextView titleTv;
		TextView msgInfoTv;
		TextView tipCountTv;
	}
}
