/*
 * Shows a card of recommended topics, either as a grid handed to CardIncludeTopicsView or as a
 * list of TopicView rows with divider lines and a trailing "more" view. setCardContent stores the
 * card and position, and layoutView picks the layout from mViewMode, which starts as grid and is
 * not changed anywhere in this class. The switch control calls loadRecomTopics, which requests a
 * group of 4 topics. On a non-empty reply it builds a card if none exists, stores the topics on
 * the card, lays the view out again and advances mNextGroup to the server's last_pos. Topic clicks
 * open the topic detail screen with this card's refer and position.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Category;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.TopicContent;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.TopicView;
import com.belvilor.android.vertical_streetdance.ui.widget.NavigationMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化用户话题推荐卡片
 */
public class CardRecommTopicsForNewUserView extends AbstractCard<CardContent.Card> implements View.OnClickListener, CardIncludeTopicsView.OnTopicItemClickListener{
	
	private LinearLayout mContentRootView;//整体父控件
	private LinearLayout mSwitchLl;//换一换控件
	private LinearLayout mContextView;//内容控件
	private TextView mProfileName;//个人资料文字控件
	private TextView mProfileNameSwitch;//更改个人资料文字控件
	private CardIncludeTopicsView mTopicContent;//话题网格控件

	private int mMargin;
	private NavigationMoreView mMoreView;

	/**
	 * Group index sent with the next switch request; it starts at 1 and is replaced by
	 * content.last_pos after each successful non-empty response.
	 */
	private int mNextGroup = 1;
	/**
	 * Adapter position from the last setCardContent call, forwarded to TopicDetailActivity when a
	 * topic is clicked.
	 */
	private int mPosition = 0;
	
	private static final String LIST_MODE = "list_mode";
	private static final String GRID_MODE = "grid_mode";
	/**
	 * Only GRID_MODE is ever assigned here, so layoutListView is reached only if this field is
	 * changed.
	 */
	private String mViewMode = GRID_MODE;
	
	public CardRecommTopicsForNewUserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CardRecommTopicsForNewUserView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CardRecommTopicsForNewUserView(Context context, String refer) {
		super(context, refer);
		init();
	}
	
	/**
	 * Shared by all three constructors. The layout must be inflated into this view before the
	 * findViewById lookups, or they return null. mMoreView is built in code rather than from the
	 * layout, and it is attached only in list mode.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.list_item_card_recomm_topic_newuser, this);
		mContentRootView = (LinearLayout) findViewById(R.id.ll_root_view);
		mSwitchLl = (LinearLayout) findViewById(R.id.ll_recomm_switch);
		mContextView = (LinearLayout) findViewById(R.id.ll_context);
		mProfileName = (TextView) findViewById(R.id.profile_title);
		mProfileNameSwitch = (TextView) findViewById(R.id.profile_title_switch);
		mTopicContent = (CardIncludeTopicsView)findViewById(R.id.v_topics_context);
		mMoreView = new NavigationMoreView(mContext);
		mMoreView.getView().setText(R.string.app_all);
		// getDimension returns pixels as a float, and the cast truncates the fraction.
		mMargin = (int) getContext().getResources().getDimension(R.dimen.global_padding);
		
		mSwitchLl.setOnClickListener(this);
		mProfileNameSwitch.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
		mTopicContent.setOnTopicItemClickListener(this);
	}

	/**
	 * Stores the refer that loadRecomTopics sends and zeroes the root's margins. The root's layout
	 * params must be LinearLayout.LayoutParams, or the cast throws.
	 */
	public void initRecomSearchView(String refer) {
		mRefer = refer;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContentRootView.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		mProfileName.setTextColor(mContext.getResources().getColor(R.color.text_color_third_main));
		((TextView)findViewById(R.id.tv_recomend_switch)).setTextColor(mContext.getResources().getColor(R.color.text_color_second_main));
	}

	@Override
	public void setCardContent(CardContent.Card card, int position, ViewGroup viewGroup) {
		// A null card is ignored and the previous content stays on screen.
		if(card != null) {
			mCard = card;
			mPosition = position;
			layoutView();
			mTopicContent.setRefer(getCardRefer());
			// Gray when the user already likes 3 or more topics, the same limit at which onClick
			// refuses the profile change.
			mProfileNameSwitch.setTextColor(DaoManager.getDao(TopicDao.class).getLikedTopics().size() >= 3?Color.GRAY:Color.parseColor("#2aa7e7"));//根据喜欢的话题个数修改描红文字的颜色
			//analytics 卡片已浏览
			analyticsScanedLcws(position, StringUtil.isNotNull(mReferCid) ? mReferCid : getOtherId());
		}
	}
	
	/**
	 * layout视图
	 */
	private void layoutView() {
		// Resolves the card's topic tags to Topic objects; an empty result hides the whole card.
		List<Topic> slist = mCard.getCardTopicsByTc(mCard.topics);
		if(!CommonUtil.isEmpty(slist)) {
			setVisibility(View.VISIBLE);
			if(GRID_MODE.equals(mViewMode)){
				layoutGridView(slist);
			}else{
				layoutListView(slist);
			}
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * layout 列表样式
	 */
	private void layoutListView(List<Topic> slist) {
		// List mode hides the grid and rebuilds every row. removeAllViews stops rows from piling
		// up when the card is bound again.
		mTopicContent.setVisibility(View.GONE);
		mContextView.setVisibility(View.VISIBLE);
		mProfileNameSwitch.setVisibility(View.GONE);

		mContextView.removeAllViews();

		for (Topic topic : slist) {
			TopicView view = new TopicView(mContext);
			view.setTopic(topic);
			view.setRefer(getCardRefer());
			view.setSourceRefer(getCardRefer());
			mContextView.addView(view);
			// A divider follows every row, including the last, so n topics give 2n+1 children once
			// the more view is added.
			mContextView.addView(createLine(mMargin, 0, mMargin, 0));
			analyticsScanedCids(topic, getCardRefer());
		}
		// The same more view is reused on every rebuild. removeAllViews has already detached it
		// from mContextView, so adding it again does not throw for having a parent.
		mContextView.addView(mMoreView.getView());
	}
	/**
	 * layout 网格样式
	 */
	private void layoutGridView(List<Topic> slist){
		// Grid mode passes the whole list to CardIncludeTopicsView with the like controls shown.
		mContextView.setVisibility(View.GONE);
		mProfileNameSwitch.setVisibility(View.GONE);
		mTopicContent.setVisibility(View.VISIBLE);
		mTopicContent.setRefer(getCardRefer());
		mTopicContent.setLikeVisible(true);
		mTopicContent.setTopics(slist);

	}

	@Override
	public void onClick(View view) {
		// Dispatches by view identity: the switch control loads a new group, and the profile text
		// checks the liked-topic limit.
		if(view == mSwitchLl){//换一换
			loadRecomTopics();
			Analytics.getInstance().event("btncli", "refer:" + getCardRefer(), "type:change_topic");
		}else if(view == mProfileNameSwitch){
			// Same limit of 3 liked topics as in setCardContent; at or above it the change is
			// refused and the text stays gray.
			if(DaoManager.getDao(TopicDao.class).getLikedTopics().size() >= 3){
				CommonUtil.showToast(mContext, "请取消关注后再更改", Toast.LENGTH_SHORT);
				mProfileNameSwitch.setTextColor(Color.GRAY);
				
			}else{
				mProfileNameSwitch.setTextColor(Color.parseColor("#2aa7e7"));
				Analytics.getInstance().event("btncli", "refer:" + getCardRefer(), "type:change_profile");
			}
		}else if(view == mMoreView.getView() && mContext instanceof UserRecommendActivity){
			Category category = ((UserRecommendActivity)mContext).getCurrentCategory();
			Topic topic = new Topic();
			topic.cid = category.cid;
			topic.name = category.name;

		}
	}

	/**
	 * 加载完毕
	 */
	private void loaded() {

	}
	/**
	 * 加载更多推荐话题
	 */
	public void loadRecomTopics(){
		new GsonRequestWrapper<TopicContent>(){
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String generalUrl() {
				// Query is group=mNextGroup and topicSize=4. refer is added only if set. cid is
				// added only inside UserRecommendActivity, and falls back to "2" when the current
				// category id is null.
				ParamBuilder pb = new ParamBuilder();
				pb.append("group", mNextGroup);
				pb.append("topicSize", 4);
				if(StringUtil.isNotNull(mRefer))
					pb.append("refer",mRefer);
				if(mContext instanceof UserRecommendActivity)
					pb.append("cid",StringUtil.isNull(((UserRecommendActivity)mContext).getCurrentCategoryId())?"2":((UserRecommendActivity)mContext).getCurrentCategoryId());
				return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PROFILE_SWITCH_TOPIC);
			}

			@Override
			protected void onAuthFailure(int errorNo) {

			}

			@Override
			protected void onError(int errorNo, VolleyError error) {
				// On error the card keeps its current topics, and mNextGroup is left unchanged, so
				// the next tap asks for the same group.
				loaded();
			}

			@Override
			protected void onSuccess(TopicContent content) {
				loaded();
				// A null or empty response changes nothing, including mNextGroup.
				if(content != null && !CommonUtil.isEmpty(content.topics)){
					// With no card bound yet, builds a "ptc" card whose topic tags copy each
					// returned topic's cid and ctag, so layoutView can resolve them.
					if(mCard == null){
						if(!CommonUtil.isEmpty(content.topics)){
							mCard = new CardContent.Card();
							mCard.ct = "ptc";
							mCard.topics = new ArrayList<CardContent.TopicCtag>();
							for(Topic topic : content.topics){
								CardContent.TopicCtag topicCtag = new CardContent.TopicCtag();
								topicCtag.cid = topic.cid;
								topicCtag.ctag = topic.ctag;
								mCard.topics.add(topicCtag);
							}
						}
					}
					// The topics must be stored on the card before layoutView reads them back
					// through getCardTopicsByTc.
					mCard.setCardTopics(content.topics);
					layoutView();
					// Example: a reply with last_pos 3 makes the next switch request send group=3.
					mNextGroup = content.last_pos;
				}
			}
		}.start(TopicContent.class);
	}


	/**
	 * Builds a full-width divider 0.7dp tall, converted to pixels, with the given margins; callers
	 * pass mMargin on the left and right.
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
	public void topicMoreClick(View view, int position) {
	}

	@Override
	public void topicItemClick(View parentView, View view, Topic tp) {
		// Stays empty unless the host is UserRecommendActivity, where it takes the current
		// category id or "2".
		String sInfo = "";
		if(mContext instanceof UserRecommendActivity)
			sInfo = StringUtil.isNull(((UserRecommendActivity)mContext).getCurrentCategoryId())?"2":((UserRecommendActivity)mContext).getCurrentCategoryId();
		TopicDetailActivity.invoke(mContext, tp, getCardRefer(), sInfo, mPosition);
	}
}
