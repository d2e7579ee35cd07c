/*
 * List adapter that shows topic names and opens TopicDetailActivity when a row is tapped. It
 * passes along the adapter's refer string and the row position.
 */
package com.belvilor.android.vertical_streetdance.snap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;

/**
 * 视频话题适配器
 */
public class VideoTopicAdapter extends AbsListAdapter<Topic> {

    /**
     * Decides which TopicDetailActivity.invoke overload the click uses.
     */
    private String mRefer;

    public VideoTopicAdapter(Context context, String refer) {
        super(context);
        this.mRefer = refer;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.list_item_video_topic, null);
            holder.mTopicTitle = (TextView) view.findViewById(R.id.tv_topic_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click lambda captures this row's topic. The listener is replaced
        // on every bind, so a recycled row opens its current topic.
        final Topic topic = getList().get(pos);
        holder.mTopicTitle.setText(topic.name);
        view.setOnClickListener(v -> {
            // 从瞬刻进入话题详情
            if ("psnap_play".equals(mRefer)) {
                // When the refer is psnap_play, the extra argument 4 is passed; any other refer
                // uses the shorter overload.
                TopicDetailActivity.invoke(mContext, topic, mRefer, "", pos, 4);
            } else {
                TopicDetailActivity.invoke(mContext, topic, mRefer, "", pos);
            }
        });
        return view;
    }

    private class ViewHolder {
        private TextView mTopicTitle;
    }
}
