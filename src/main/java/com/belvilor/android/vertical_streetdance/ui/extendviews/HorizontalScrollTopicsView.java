/*
 * Shows a row of recommended topics under a title, with a close label, using a LinearListView
 * filled by a CardScrollTopicAdapter. Call setRefer and setOtherInfo before setTopics, because
 * setTopics reads them to build the adapter's refer string and the analytics event. If they are
 * unset, the string becomes "null_trc". The close label asks the hosting SearchResultActivity or
 * TopicDetailActivity to hide the recommendations and does nothing in other hosts. setTopics also
 * casts the context to BaseActivity.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.CardScrollTopicAdapter;

import java.util.List;

public class HorizontalScrollTopicsView extends RelativeLayout{

	private LinearListView mLinearLv;
	private TextView mTitleTv;
	private TextView mCloseTv;

	private CardScrollTopicAdapter mAdapter;

	/**
	 * Prefix used by setTopics for both the adapter refer and the analytics refer; "_trc" is
	 * appended each time, so "home" becomes "home_trc".
	 */
	private String mRefer;
	/**
	 * Passed unchanged into the "otherinfo:" field of the analytics event.
	 */
	private String mOtherInfo;
	
	private List<Topic> mTopics;
	private Topic mCurTopic;

	public HorizontalScrollTopicsView(Context context) {
		super(context);
		init();
	}

	public HorizontalScrollTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public HorizontalScrollTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setRefer(String refer){
		mRefer = refer;
	}
	
	public void setOtherInfo(String otherInfo) {
		mOtherInfo = otherInfo;
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_horizontalscroll_topics, this);
		mTitleTv = (TextView) findViewById(R.id.tv_like_topic_title);
		mCloseTv = (TextView) findViewById(R.id.tv_like_topic_close);
		mLinearLv = (LinearListView) findViewById(R.id.ll_recom_topics);
		
		// Dispatches on the concrete activity type because each host owns the hiding logic; any
		// other context makes this click a no-op.
		mCloseTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getContext() instanceof SearchResultActivity){
					((SearchResultActivity)getContext()).hideRecomTopics();
				}else if(getContext() instanceof TopicDetailActivity){
					((TopicDetailActivity)getContext()).hideRecomTopics();
				}
			}
		});
	}

	/**
	 * Each call builds a fresh adapter and replaces the previous one, so earlier topics are
	 * discarded rather than merged. The analytics event always reports position 0, and the cast to
	 * BaseActivity throws if the view sits in another kind of context.
	 */
	public void setTopics(List<Topic> topics){
		mTopics = topics;
		
		mAdapter = new CardScrollTopicAdapter(getContext(), mRefer + "_trc");
		mAdapter.addAll(mTopics);
		
		mLinearLv.setAdapter(mAdapter);
		// Runs after the adapter is attached, so it takes effect on the adapter the list now
		// holds.
		mAdapter.setClickable(false);
		Analytics.getInstance().event("chipps", 
				"refer:" + mRefer + "_trc",
				"otherinfo:" + mOtherInfo, 
				"pos:" + "0",
				"rseq:" + ((BaseActivity)getContext()).getReferSeq());
	}
	
	/**
	 * A null topic falls back to the generic recommendation title; otherwise the topic name is
	 * substituted into the topic_recomm format string.
	 */
	public void setCurTopic(Topic topic){
		mCurTopic = topic;
		mTitleTv.setText(mCurTopic == null ? getResources().getString(R.string.app_recom) : String.format(getContext().getString(R.string.topic_recomm), mCurTopic.name));
	}
	
	/**
	 * Expects a View visibility constant such as VISIBLE or GONE, applied directly to the close
	 * label.
	 */
	public void setColseable(int visibility){
		mCloseTv.setVisibility(visibility);
	}
}
