/*
 * Adapter of Topic rows that inflates list_item_simple_topics for each new row view and fills it
 * with the topic name in the like_tab_text_color colour.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;

/**
 * Topic names for the horizontal topic strip; the strip colours the checked one.
 */
public class TopicAdapter extends AbsListAdapter<Topic> {

	public TopicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewGroup) {
		if (view == null) {
			// Inflating with no parent means the root's layout_ attributes in the item layout are
			// not applied.
			view = mInflater.inflate(R.layout.list_item_simple_topics, null);
		}
		TextView topicName = (TextView) view.findViewById(R.id.tv_topic_name);
		// Every row gets the same colour, so a checked state has to be applied to the view
		// elsewhere.
		topicName.setText(getList().get(pos).name);
		topicName.setTextColor(mContext.getResources().getColor(R.color.like_tab_text_color));
		return view;
	}
}
