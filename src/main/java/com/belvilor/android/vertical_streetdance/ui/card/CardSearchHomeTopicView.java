/*
 * Search-result card listing related topics as TopicView rows separated by divider lines. It is
 * tied to SearchResultActivity. It reads and sets that activity's topic-expanded flag, which
 * limits the list to 3 rows plus an expand view until the list is expanded. It also marks topics
 * as changed on like or unlike and passes recommended topics to the activity for display. Clicking
 * the expand view sets the flag and rebuilds the rows.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.vertical_streetdance.ui.extendviews.TopicView;
import com.belvilor.android.vertical_streetdance.ui.widget.NavigationMoreView;

import java.util.List;

/**
 * 搜索话题卡片
 */
public class CardSearchHomeTopicView extends AbstractCard<CardContent.Card> implements OnTopicLikedListener, View.OnClickListener{

	private LinearLayout mContextView;
	private RelativeLayout mTitleView;
	private TopicView mTopicView;
	private NavigationMoreView mMoreView;
	private int mMargin;
	private SearchResultActivity mActivity;
	private boolean useMore;//是否使用更多功能
	
	public CardSearchHomeTopicView(Context context, String refer) {
		super(context, refer);
		init();
	}

	public CardSearchHomeTopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		if(card != null) {
			this.mCard = card;
			layoutView();
		}
	}
	
	private void init() {
		// The host must be a SearchResultActivity, or this cast throws during construction.
		mActivity = (SearchResultActivity)mContext;
		LayoutInflater.from(getContext()).inflate(R.layout.list_item_card_search_topic, this);
		mTopicView = (TopicView)findViewById(R.id.topicview);
		mTitleView = (RelativeLayout)findViewById(R.id.ll_title);
		mContextView = (LinearLayout) findViewById(R.id.ll_context);
		mMoreView = new NavigationMoreView(mContext);
		mMoreView.setOnClickListener(this);
		mMargin = (int) getContext().getResources().getDimension(R.dimen.global_padding);

		// The layout's own TopicView and tv_app_all are hidden; rows are built in mContextView
		// instead.
		mTopicView.setVisibility(View.GONE);
		((TextView)findViewById(R.id.topic_title)).setText(mContext.getString(R.string.relate_topic));
		findViewById(R.id.tv_app_all).setVisibility(View.GONE);
		
	}
	
	private void layoutView() {
		// Cleared on every layout, so an empty topic list leaves no rows, and expanding rebuilds
		// from scratch.
		mContextView.removeAllViews();
		
		if(!CommonUtil.isEmpty(mCard.topics)) {
			
			List<Topic> slist = mCard.getCardTopicsByTc(mCard.topics);
			int size = slist.size();
			// Collapsed, at most 3 rows are shown. Example: 5 topics give rows 0 to 2 with 2
			// dividers between them, then a divider and the expand view. Exactly 3 topics give 3
			// rows and no expand view, because the check below uses > 3.
			if(!mActivity.isTopicExpend() && size >= 3){
				size = 3;
			}

			for (int i = 0; i < size; i++) {
				Topic topic = slist.get(i);
				TopicView view = new TopicView(mContext);
				view.setTopic(topic);
				mContextView.addView(view);
				// Dividers go only between rows, never after the last one.
				if(i != size - 1) {
					mContextView.addView(createLine(mMargin, 0, mMargin, 0));
				}
				// Likes on a row come back to onTopicLiked or onCancelLikeTopic.
				view.setOnTopicLikedFeedbackRecomTopics(this);
				analyticsScanedCids(topic, getCardRefer());
			}
			if(!mActivity.isTopicExpend() && slist.size() > 3){
				mMoreView.setStatus(getContext().getString(R.string.expand_data));
				mContextView.addView(createLine(mMargin, 0, mMargin, 0));
				mContextView.addView(mMoreView.getView());
			}
		} 
	}

	/**
	 * 创建分割线
	 */
	private View createLine(int marginsLeft, int marginsTop, int marginsRight, int marginsBottom) {
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 0.7f));
		pm.setMargins(marginsLeft, marginsTop, marginsRight, marginsBottom);
		View line = new View(getContext());
		line.setBackgroundResource(R.color.bg_main);
		line.setLayoutParams(pm);
		return line;
	}
	
	
	@Override
	public void onTopicLiked(Topic topic, List<Topic> recomTopics) {
		// A like without a topic or without recommendations is ignored.
		if(topic != null && !CommonUtil.isEmpty(recomTopics)) {
			mActivity.setTopicChanged(true);
			((SearchResultActivity)mContext).showRecomTopics(topic, recomTopics);
		}
	}

	@Override
	public void onCancelLikeTopic() {
		// An unlike still marks the activity's topics as changed.
		mActivity.setTopicChanged(true);
	}

	@Override
	public void onClick(View view) {
		if(view == mMoreView.getView()){//点击更多
			// The expanded state lives on the activity, so it survives later rebinds of this card.
			mActivity.setTopicExpend(true);
			layoutView();
			Analytics.getInstance().event("btncli", "refer:" + getCardRefer(), "type:open_t");
		}
	}
}
