/*
 * Shows one topic's detail screen: a title bar with a follow button, a sort panel, a floating
 * "create" button and five tabbed fragments in a view pager. The static invoke methods put the
 * topic and its source info into intent extras. onCreate reads them through getExtra and, once a
 * topic is present, initView builds the fragments, the pager and the indicator, then registers a
 * local broadcast receiver. The chosen sort order lives in mOrderType, is exposed through
 * getOrderType, and a change reloads only the current tab. The follow button's state is read from
 * TopicDao at setup and again on each topic save/delete broadcast; the receiver is unregistered in
 * onDestroy.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.keeper.TopicKeeper;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.CustomViewPager;
import com.belvilor.android.vertical_streetdance.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.OnTopicLikedListener;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SearchOrderView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseAdFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.TopicHomeFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.TopicSnapFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

import java.util.List;

public class TopicDetailActivity extends BaseAdActivity implements OnTopicLikedListener, View.OnClickListener{

	/**话题详情页面 多个tab*/
	public static final int TOPIC_HOME = 0;
	/**
	 * These tab constants are also the indexes into mFragments and the values of the "topicType"
	 * extra, so their order must match the array built in initView.
	 */
	public static final int TOPIC_VIDEO = 1;
	public static final int TOPIC_PLAYLIST = 2;
	public static final int TOPIC_ARTICLE = 3;
	public static final int TOPIC_SNAP = 4;

	/** 话题*/
	private Topic mTopic;

	/**
	 * No "topicType" extra is set here, so getExtra falls back to TOPIC_HOME and the screen opens
	 * on the first tab.
	 */
	public static void invoke(Context context, Topic topic, String sourceRefer, String categoryId, int pos){
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("extra_topic", topic);
		intent.putExtra("sourceRefer", sourceRefer);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("pos", pos);
		context.startActivity(intent);
	}

	public static void invoke(Context context, Topic topic, String sourceRefer, String categoryId, int pos, int topicType){
		Intent intent = new Intent(context, TopicDetailActivity.class);
		intent.putExtra("extra_topic", topic);
		intent.putExtra("sourceRefer", sourceRefer);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("pos", pos);
		intent.putExtra("topicType", topicType);
		context.startActivity(intent);
	}

	/**
	 * Only a cid is supplied, so the title bar shows whatever name and likeCount the Topic(cid)
	 * constructor leaves in place.
	 */
	public static void invoke(Context context, String cid, String sourceRefer, String categoryId, int pos, int topicType){
		Intent intent = new Intent(context, TopicDetailActivity.class);
		Topic topic = new Topic(cid);
		intent.putExtra("extra_topic", topic);
		intent.putExtra("sourceRefer", sourceRefer);
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("pos", pos);
		intent.putExtra("topicType", topicType);
		context.startActivity(intent);
	}

	/** 推荐话题*/
	private View mRecomTopicsView;
	/** 排序*/
	private SearchOrderView mOrderView;

	/**
	 * This refer tag is passed on to TopicKeeper, the login screen, ChooseMaterialActivity and the
	 * recommended-topics strip.
	 */
	@Override
	public String getRefer() {
		return "ptopic_h";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_topic_detail);
		getExtra();

		// initView and updateTopic dereference mTopic, so without a topic the activity closes, and
		// the return keeps initView from running.
		if(mTopic == null){
			finish();
			return;
		}else{
			initView();
		}
	}


	private String mCategoryId;
	private int mSourcePos;
	private String mSourceRefer;
	private int mCurrentIndex = TopicDetailActivity.TOPIC_HOME;
	
	private void getExtra(){
		Intent intent = getIntent();
		if(intent != null){
			mCategoryId = intent.getStringExtra("categoryId");
			// A missing "pos" extra gives -1.
			mSourcePos = intent.getIntExtra("pos", -1);
			mSourceRefer = intent.getStringExtra("sourceRefer");
			mTopic = (Topic) intent.getSerializableExtra("extra_topic");
			// The topic type is used unchecked as an index into the five-element mFragments in
			// initView, so callers must pass 0 to 4.
			mCurrentIndex = intent.getIntExtra("topicType", TopicDetailActivity.TOPIC_HOME);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public Topic getCurTopic(){
		return mTopic;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** 快闪*/
	private ImageView mJoinShenIv;
	private ImageView mJoinShenTipIv;
	
	private ImageView mTopicSortIv;
	private TopicChangeReceiver mTopicReceiver;
	
	private void initView() {
		// Fills the title bar first; mTitleBar comes from the base activity.
		updateTopic(mTopic);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mActionAttention.setOnClickListener(this);
		mTopicSortIv = (ImageView) findViewById(R.id.iv_topic_sort);
		mOrderView = (SearchOrderView) findViewById(R.id.v_topic_sort);
		mJoinShenIv = (ImageView) findViewById(R.id.iv_create_snap);
		mJoinShenTipIv = (ImageView) findViewById(R.id.iv_create_snap_tip);
		mJoinShenIv.setOnClickListener(this);
		mJoinShenTipIv.setOnClickListener(this);
		mTopicSortIv.setOnClickListener(this);
		mOrderView.setOnViewClick(this);
		mOrderView.setOnClickListener(this);

		
		// Slots 0 to 3 are TopicHomeFragment instances that differ only by tab type; slot 4 is the
		// snap tab.
		mFragments = new BaseAdFragment[5];
		mFragments[0] = TopicHomeFragment.getInstance(TopicDetailActivity.TOPIC_HOME, mTopic);
		mFragments[1] = TopicHomeFragment.getInstance(TopicDetailActivity.TOPIC_VIDEO, mTopic);
		mFragments[2] = TopicHomeFragment.getInstance(TopicDetailActivity.TOPIC_PLAYLIST, mTopic);
		mFragments[3] = TopicHomeFragment.getInstance(TopicDetailActivity.TOPIC_ARTICLE, mTopic);
		mFragments[4] = TopicSnapFragment.getInstance(mTopic);
		
		PageSlidingIndicator pageIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		CustomViewPager viewPager = (CustomViewPager) findViewById(R.id.v_view_pager);
		TabPageIndicatorAdapter pagerAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setTextSizeId(R.dimen.text_size_mid);
		// Only the opening tab gets onFragmentStart with the source refer. Tabs reached later are
		// started through onPageSelected instead.
		if(mFragments[mCurrentIndex] != null){
			if(mFragments[mCurrentIndex] instanceof TopicHomeFragment)
				((TopicHomeFragment) mFragments[mCurrentIndex]).onFragmentStart(mCurrentIndex, mSourceRefer, getReferSeq(), mTopic); 
			else if(mFragments[mCurrentIndex] instanceof TopicSnapFragment)
				((TopicSnapFragment) mFragments[mCurrentIndex]).onFragmentStart(mSourceRefer, getReferSeq(), mTopic); 
		}
		// The page listener is attached after the opening tab is selected, so that first selection
		// is handled by the onFragmentStart call above.
		pageIndicator.setCurrentItem(mCurrentIndex);
		pageIndicator.setOnPageChangeListener(new TabPageChangeListener());
		
		mTopicReceiver = new TopicChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_delete_topic");
		filter.addAction("action_save_topic");
		// The onDestroy null check covers the path where the topic was missing and this
		// registration never happened.
		LocalBroadcastManager.getInstance(this).registerReceiver(mTopicReceiver, filter);
	}

	public void updateTopic(Topic topic) {
		mTitleBar.mTitleContent.setText(topic.name);

		mTitleBar.setActionVisible(false);
		mTitleBar.mLittleTitleContentTv.setVisibility(View.VISIBLE);
		// The follower count is formatted by getFilterCount and then shown with the "关注" suffix.
		mTitleBar.mLittleTitleContentTv.setText(String.format("%1$s关注", CommonUtil.getFilterCount(topic.likeCount)));
		mTitleBar.mActionAttention.setVisibility(View.VISIBLE);
		updateLikedBtn(DaoManager.getDao(TopicDao.class).liked(mTopic.cid));
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.mActionAttention){//关注
			//关注/取消关注
			if(DaoManager.getDao(TopicDao.class).liked(mTopic.cid)){
				TopicKeeper.doUnlike(mTopic, true, true, this, getRefer(), "");
			}else{
				TopicKeeper.doLike(mTopic, false, true, this, getRefer(), "", true);
			}
			return;
		} else if(v == mTopicSortIv) {
			mTopicSortIv.setImageResource(R.drawable.ic_sort_down);
			mOrderView.showView();
			return;
		} else if(v == mOrderView) {
			mTopicSortIv.setImageResource(R.drawable.ic_sort_down);
			mOrderView.setVisibility(View.GONE);
			return;
		} else if(v == mOrderView.getMultipleTv()) {//全部
			// Tapping the already active order does nothing. Otherwise the order is stored, the
			// tab is marked, the event is logged and the current tab reloads.
			if(!"all".equals(mOrderType)) {
				mOrderType = "all";
				mOrderView.checkOrderTab(mOrderView.getMultipleTv());
				Analytics.getInstance().event("btncli", "type:all");
				initDataByOrder();
			}
		} else if(v == mOrderView.getLastNewTv()) {//最新
			if(!"time".equals(mOrderType)) {
				mOrderType = "time";
				Analytics.getInstance().event("btncli", "type:time");
				mOrderView.checkOrderTab(mOrderView.getLastNewTv());
				initDataByOrder();
			}
		} else if(v == mOrderView.getMostHotTv()) {//最热
			if(!"hot".equals(mOrderType)) {
				mOrderType = "hot";
				Analytics.getInstance().event("btncli", "type:hot");
				mOrderView.checkOrderTab(mOrderView.getMostHotTv());
				initDataByOrder();
			}
		} else if(v == mJoinShenIv || v == mJoinShenTipIv) {//快闪
			// The tip is hidden for good on the first tap. isShowActivityTip stays true, which is
			// what lets onMoveUp and onMoveDown toggle the button afterwards.
			mJoinShenTipIv.setVisibility(View.GONE);
			startCreate();
			return;
		}
	}
	
	private void startCreate() {
		// The checks run in this order: the device's SDK level, then login (with a network check
		// before opening the login screen), then material selection with the topic's cid, or ""
		// when there is no topic.
		if(!SdkLevelUtil.isICSOrLater()) {
			CommonUtil.showToast("您的设备暂不支持剪辑功能");
			return;
		} else if(!Session.getInstance().isLogined()) {
			if (NetworkUtil.isConnected(mContext)) {
				LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), mContext.getString(R.string.login_tip_upload_video), "clive");
			} else {
				CommonUtil.showToast(mContext.getString(R.string.no_net_error));
			}
			return;
		} else {
			ChooseMaterialActivity.invoke(mContext, getRefer(), mTopic == null ? "" : mTopic.cid);
		}
		
	}
	
	private void initDataByOrder() {
		if(mFragments == null || mFragments.length == 0 || mCurrentIndex >= mFragments.length)
			return;
		
		if(mFragments[mCurrentIndex] != null) {
			// Only the visible tab is refreshed, so other tabs keep the data they loaded under the
			// previous order.
			mFragments[mCurrentIndex].refreshData();
		}
	}

	/**
	 * Returns one of "all", "time" or "hot"; the starting value is "all".
	 */
	public String getOrderType() {
		return mOrderType;
	}

	/** 排序方式*/
	private String mOrderType = "all";
	
	
	@Override
	public void onTopicLiked(Topic topic, List<Topic> topics) {
		// After a follow, any returned related topics are shown in a bottom overlay.
		showRecomTopics(topics, topic);
	}

	
	@Override
	public void onCancelLikeTopic() {
	}
	
	/**
	 * Switches the follow button between its followed and unfollowed text, color and background.
	 */
	private void updateLikedBtn(boolean liked){
		if(liked){
			mTitleBar.mActionAttention.setText(R.string.app_btn_attended);
			mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		}else{
			mTitleBar.mActionAttention.setText(R.string.app_btn_attend);
			mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_white));
			mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	/** Fragment*/
	private BaseAdFragment[] mFragments;

	public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		/**
		 * getPageTitle indexes this array by position, so it needs at least as many entries as
		 * mFragments has, which is five.
		 */
		public String[] mTitles = getResources().getStringArray(R.array.tab_topic);

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 0 before initView has built the array.
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
	}
	
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only the direct neighbours of the new page are paused. For example, selecting 4
			// pauses 3 and skips 5 because 5 equals the length. mCurrentIndex is then updated, and
			// the sort refresh relies on it.
			if(position - 1 >= 0)
				mFragments[position - 1].onFragmentPause();
			if(position + 1 < mFragments.length)
				mFragments[position + 1].onFragmentPause();
			mFragments[position].onFragmentResume(getReferSeq());
			mCurrentIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the recommended-topics overlay; it only leaves the screen when no
		// overlay is showing.
		if(mRecomTopicsView != null){
			hideRecomTopics();
		}else{
			super.onBackPressed();
		}
	}

	public void onMoveUp() {
		// Hides the create button with an animation, but only after the activity tip has been
		// shown and then dismissed, and only while the button is visible.
		if(isShowActivityTip 
				&& mJoinShenTipIv.getVisibility() != View.VISIBLE
				&& mJoinShenIv.getVisibility() == View.VISIBLE){
			mJoinShenIv.clearAnimation();
			mJoinShenIv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_hide_switch_image));
			mJoinShenIv.setVisibility(View.GONE);
		}
	}


	public void onMoveDown() {
		// The reverse of onMoveUp: it shows the create button again only if it is currently gone.
		if(isShowActivityTip 
				&& mJoinShenTipIv.getVisibility() != View.VISIBLE
				&& mJoinShenIv.getVisibility() == View.GONE){
			mJoinShenIv.clearAnimation();
			mJoinShenIv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_show_switch_image));
			mJoinShenIv.setVisibility(View.VISIBLE);
		}
	}

	/** 是否显示活动tip*/
	private boolean isShowActivityTip;

	public void showActivityTip() {
		// Runs once: the tip and the button are shown, and the flag stops later calls from showing
		// the tip again.
		if(!isShowActivityTip){
			mJoinShenTipIv.setVisibility(View.VISIBLE);
			mJoinShenIv.setVisibility(View.VISIBLE);
			isShowActivityTip = true;
		}
	}

	private void showRecomTopics(List<Topic> topics, Topic topic){
		// An empty list shows nothing. Any existing overlay is removed first, so at most one
		// exists at a time. It is added to android.R.id.content, so it covers the whole window.
		if(!CommonUtil.isEmpty(topics)){
			if(mRecomTopicsView != null){
				hideRecomTopics();
			}

			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);
			ViewGroup contentView = (ViewGroup) getWindow().findViewById(android.R.id.content);
			contentView.addView(mRecomTopicsView);
			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(topic);
			hstView.setColseable(0);
			hstView.setRefer(getRefer());
			// setCurTopic gets the topic that was just followed, while this gets the cid of the
			// topic this screen shows.
			hstView.setOtherInfo(mTopic.cid);
			hstView.setTopics(topics);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
			hstView.clearAnimation();
			hstView.startAnimation(animation);
			// Tapping the backdrop around the strip closes the overlay.
			mRecomTopicsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideRecomTopics();
				}
			});
		}
	}

	public void hideRecomTopics(){
		ViewGroup contentView = (ViewGroup) getWindow().findViewById(android.R.id.content);
		contentView.removeView(mRecomTopicsView);
		// Clearing the field is what onBackPressed and showRecomTopics check to know whether an
		// overlay is present.
		mRecomTopicsView = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTopicReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mTopicReceiver);
		}
	}
	
	private class TopicChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is closing are ignored. Otherwise the
			// follow button is redrawn from the DAO's current state.
			if(isFinishing()){
				return;
			}
			updateLikedBtn(DaoManager.getDao(TopicDao.class).liked(mTopic.cid));
		}
	}
}
