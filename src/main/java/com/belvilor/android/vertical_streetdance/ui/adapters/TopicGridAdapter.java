/*
 * Renders topic groups as rows, each with a label and a nested grid of child topics; tapping a
 * child opens TopicDetailActivity. The constructor requires the context to be a UserTopicActivity,
 * whose current selected topic and refer supply the correlation string and referrer passed on a
 * tap. Each getView builds a new TopicNaviAdapter over the row's childrens list and replaces the
 * grid's click listener, so a recycled row always points at its current children.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserTopicActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.grid.GridViewForScrollView;

public class TopicGridAdapter extends AbsListAdapter<Topic> {

    private UserTopicActivity mActivity;

    public TopicGridAdapter (Context context) {
        super(context);
        // A context of any other type throws ClassCastException here.
        mActivity = (UserTopicActivity)context;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.include_grid_view_with_lab, null);
            holder.mTopicLabTv = (TextView) view.findViewById(R.id.tv_topic_lab);
            holder.mGridView = (GridViewForScrollView) view.findViewById(R.id.gv_topic_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Topic topic = getList().get(pos);
        // The label is hidden first so that a recycled row doesn't keep the previous group's label
        // when this topic has no name. For example, the name "Jazz" with childrenCount 8 shows
        // "Jazz   8".
        holder.mTopicLabTv.setVisibility(View.GONE);
        if(StringUtil.isNotNull(topic.name)) {
            holder.mTopicLabTv.setVisibility(View.VISIBLE);
            holder.mTopicLabTv.setText(topic.name +"   "+topic.childrenCount);
        }
        final TopicNaviAdapter childAdapter = new TopicNaviAdapter(mContext);
        holder.mGridView.setAdapter(childAdapter);
        childAdapter.setList(topic.childrens);
        childAdapter.notifyDataSetChanged();

        // The listener captures this row's pos and childAdapter, so the tapped grid position
        // indexes only this row's children.
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    Topic selectTopic = childAdapter.getList().get(position);
                    String correlation ="";
                    // Row 0 appends "_2" to the selected topic's cid, so cid "12" gives "12_2".
                    // Other rows pass the cid alone, and with no selected topic the string stays
                    // empty.
                    if(pos==0) {
                        correlation = mActivity.mCurSelTopic == null? "" :mActivity.mCurSelTopic.cid+"_2";
                    }else {
                        correlation = mActivity.mCurSelTopic == null? "" :mActivity.mCurSelTopic.cid;
                    }
                    TopicDetailActivity.invoke(mActivity, selectTopic, mActivity.getRefer(), correlation, pos);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        TextView mTopicLabTv;
        GridViewForScrollView mGridView;

    }
}
