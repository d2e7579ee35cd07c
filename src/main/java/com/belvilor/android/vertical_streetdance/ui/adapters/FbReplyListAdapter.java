/*
 * List adapter for a feedback conversation: each FbMessage becomes a row with its date and one
 * chat bubble, placed on the right for owner 1 and on the left otherwise. The session given at
 * construction supplies fallback text for right-side messages with an empty body.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.FbMessage;
import com.belvilor.android.framework.store.model.FbMessageSession;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;

public class FbReplyListAdapter extends AbsListAdapter<FbMessage> {

	private FbMessageSession mMessageSession;

	public FbReplyListAdapter(Context context, FbMessageSession session) {
		super(context);
		mMessageSession = session;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FbMessage msg = getList().get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_his, null);
			holder.replyDate = (TextView) convertView.findViewById(R.id.tv_fb_reply_date);
			
			holder.leftRl = (RelativeLayout) convertView.findViewById(R.id.rl_left_msg);
			holder.rightRl = (RelativeLayout) convertView.findViewById(R.id.rl_right_msg);

			holder.leftContent = (TextView) convertView.findViewById(R.id.tv_left_fb_reply_content);
			holder.rightContent = (TextView) convertView.findViewById(R.id.tv_right_fb_reply_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The date uses a month-day pattern with no year.
		holder.replyDate.setText(DateUtil.formatDate(msg.createTime, "MM月dd日"));
		// Both bubbles exist in every row. The unused one is hidden so a recycled row never shows
		// the other side's text.
		if (msg.owner == 1) {
			holder.leftRl.setVisibility(View.GONE);
			holder.rightRl.setVisibility(View.VISIBLE);
			// A right-side message with an empty body shows the session's selectedPresets text
			// instead.
			holder.rightContent.setText(StringUtil.isNull(msg.message)?mMessageSession.selectedPresets:msg.message);
		} else {
			holder.rightRl.setVisibility(View.GONE);
			holder.leftRl.setVisibility(View.VISIBLE);
			holder.leftContent.setText(msg.message);
		}

		return convertView;
	}

	class ViewHolder {
		TextView leftContent;
		TextView rightContent;
	    RelativeLayout leftRl;
	    RelativeLayout rightRl;
		TextView replyDate;
	}
}
