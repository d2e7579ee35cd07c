/*
 * Header that holds a horizontal strip of topics and a row that opens ZeroFlowActivity. setTopics
 * fills a TopicAdapter and rebuilds the HListView from it. checkedTopic then highlights a topic by
 * cid through getTopicIndex. HListView builds its items only in setAdapter, so checkedTopic must
 * follow setTopics to have any effect. Callers attach topic clicks through
 * setTopicOnClickListener.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.ZeroFlowActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.TopicAdapter;

import java.util.List;

public class FilterTopicHeaderView extends LinearLayout {
	private BaseActivity mActivity;
	public HListView mTopicListView;
	public TopicAdapter mTopicAdapter;
	public LinearLayout mLyoutTopicView;
	public LinearLayout mLayoutDownLoadTitle;
	private LinearLayout mTopicLayout;

	public TopicView mTopicView;
	
	public FilterTopicHeaderView(Context context) {
		super(context);
		init(context);
	}

	public FilterTopicHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The context must be a BaseActivity, or the cast throws.
		mActivity = (BaseActivity) context;
		LayoutInflater.from(mActivity).inflate(R.layout.layer_filter_topic_header, this);
		mTopicLayout = (LinearLayout) findViewById(R.id.layout_topics);
		mTopicListView = (HListView) findViewById(R.id.topic_list_view);
		mLyoutTopicView = (LinearLayout) findViewById(R.id.llayout_topic);
		mLayoutDownLoadTitle = (LinearLayout) findViewById(R.id.layout_down_load_title);
		mTopicView = (TopicView) findViewById(R.id.v_topic_view);
		mTopicAdapter = new TopicAdapter(mActivity);
		mLayoutDownLoadTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ZeroFlowActivity.invoke(mActivity);
			}
		});
	}
	
	public void hideDivider() {
		findViewById(R.id.v_divider).setVisibility(View.GONE);
	}

	public void setTopics(List<Topic> topics) {
		//有话题情况下显示tab导航
		showFilterView();
		// Replaces the adapter's contents rather than adding to them; setAdapter then rebuilds
		// every item and resets the strip's current index to 0.
		mTopicAdapter.clean();
		mTopicAdapter.addAll(topics);
		mTopicLayout.setVisibility(View.VISIBLE);
		mTopicListView.setVisibility(VISIBLE);
		mTopicListView.setAdapter(mTopicAdapter);
	}

	public void checkedTopic(String cid){
		// Recolours the items and moves the strip's own current index, which decides which clicks
		// are ignored, to the same topic.
		mTopicListView.checkedItem(getTopicIndex(cid));
		mTopicListView.initPreIndex(getTopicIndex(cid));
	}

	public int getTopicIndex(String cid) {
		int index = 0;
		List<Topic> topicList = mTopicAdapter.getList();
		// A null or empty cid, cid "1", an empty list or a cid not in the list all give index 0,
		// the first topic.
		if (!StringUtil.isNull(cid) && !cid.equals("1") && !CommonUtil.isEmpty(topicList)) {
			// A probe Topic carrying only cid is looked up, so a match depends on how Topic
			// defines equality; example: cids 1, 5, 9 and cid "9" give 2.
			Topic topic = new Topic();
			topic.cid = cid;
			if (topicList.contains(topic)) {
				index = topicList.indexOf(topic);
			}
		}
		return index;
	}

	public void setTopicOnClickListener(HListView.OnItemClickListener listener){
		mTopicListView.setOnItemClickListener(listener);
	}

	public void hideTopicView(){
		// Hides only the strip container; hideFilterView hides the outer topic layout, which
		// setTopics shows again.
		mTopicLayout.setVisibility(View.GONE);
	}

	public void hideFilterView(){
		findViewById(R.id.layout_topic_view).setVisibility(GONE);
	}

	public void showFilterView(){
		findViewById(R.id.layout_topic_view).setVisibility(VISIBLE);
	}
}
