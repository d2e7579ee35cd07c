/*
 * Lists topics as text rows for picking one, matching the chosen topic by cid. The matching row is
 * marked selected, disabled and blue, and all other rows are enabled, unselected and in the third
 * text colour.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;

public class TopicSelectAdapter extends AbsListAdapter<Topic> {

    /**
     * Null means no row is marked. After calling setSelectTopic, call notifyDataSetChanged so that
     * visible rows repaint.
     */
    private Topic mSelectTopic;
    private String mRefer;

    public TopicSelectAdapter(Context context, String refer) {
        super(context);
        mRefer = refer;
    }

    public void setSelectTopic(Topic topic) {
        mSelectTopic = topic;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_select_topic, null);
            holder.mTopicName = (TextView) view.findViewById(R.id.tv_topic_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Topic topic = getList().get(pos);
        holder.mTopicName.setText(topic.name);
        // The comparison is by cid rather than object identity, so a different Topic instance with
        // the same cid still marks the row. Every branch resets the selected state, the enabled
        // state and the colour, so recycled rows never carry old state.
        if (mSelectTopic != null && mSelectTopic.cid.equals(topic.cid)) {
            holder.mTopicName.setSelected(true);
            holder.mTopicName.setEnabled(false);
            holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.blue_normal));
        } else {
            holder.mTopicName.setEnabled(true);
            holder.mTopicName.setSelected(false);
            holder.mTopicName.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
        }
        return view;
    }

    class ViewHolder {
        TextView mTopicName;
    }

}
