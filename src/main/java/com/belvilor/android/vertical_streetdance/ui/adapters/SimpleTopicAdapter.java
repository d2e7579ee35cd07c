/*
 * Lists topic names as text rows, reusing row views through a tag-held ViewHolder. The row whose
 * cid equals the selected cid gets the card background and blue text, and every other row gets a
 * transparent background and the color_95 text colour.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;

public class SimpleTopicAdapter extends AbsListAdapter<Topic> {
	
	private String mSelectCid = "5";
	
	public SimpleTopicAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Only stores the value; call notifyDataSetChanged afterwards so that visible rows repaint
	 * with the new highlight.
	 */
	public void setSelectCid(String selectCid) {
		mSelectCid = selectCid;
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_item_simple_topics, null);
			holder = new ViewHolder();
			holder.mTopicName = (TextView) view.findViewById(R.id.tv_topic_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// A position past the list end returns the recycled or fresh row unchanged instead of
		// throwing.
		if (pos < getList().size()) {
			Topic topic = getList().get(pos);
			holder.mTopicName.setText(topic.name);
            // Both branches set the background and the text colour, so a recycled row never keeps
            // the previous row's highlight. A null mSelectCid simply matches nothing.
            if(topic.cid.equals(mSelectCid)){
                holder.mTopicName.setBackgroundColor(mContext.getResources().getColor(R.color.bg_card_color));
                holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
            }else {
                holder.mTopicName.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.color_95));
            }

		}
		return view;
	}
	
	class ViewHolder {
		TextView mTopicName;
	}
	
}
