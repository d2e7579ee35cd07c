/*
 * Shows a topic page, named by the "identify" string from the launching Intent, as two pager tabs:
 * SourceFragment at index 0 and VideoHomeFragment at index 1. onCreate reads the extra and calls
 * initView, which sets up the title bar and then builds the fragments, pager and indicator in
 * initTags. mCurrentIndex tracks the visible tab and is shared by the page listener, searchByOrder
 * and the fragments' start and pause calls. Sort picks from SearchOrderView set mOrderType, flag
 * every fragment as a new search and reload page 1 of the visible one. A floating create button
 * leads to login or material selection.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.snap.ui.ChooseMaterialActivity;
import com.belvilor.android.vertical_streetdance.task.TopicAttendTask;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SearchOrderView;
import com.belvilor.android.vertical_streetdance.ui.fragments.SourceFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.TagBaseFragment;
import com.belvilor.android.vertical_streetdance.ui.fragments.VideoHomeFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

/**
 * 话题详情.
 */
public class TagDetailActivity extends BaseActivity implements View.OnClickListener, TopicAttendTask.AttendMediaListener{
	/**
	 * Sort keys stored in mOrderType and exposed through getOrderType. mOrderType starts null, so
	 * the first pick of any of these three options always triggers a reload.
	 */
	public final static String ORDER_ALL = "all";
	public final static String ORDER_HOT = "hot";
	public final static String ORDER_TIME = "time";

	public final static int RELATE_QUDIAN = 0;
	public final static int RELATE_VIDEO = 1;

	private String mIdentify;

	private TagBaseFragment[] mFragments;
	/**
	 * Current follow state of the topic. It is passed to TopicAttendTask so the task knows which
	 * way to toggle, and it is updated by updateAttendStatus after a successful call.
	 */
	private boolean isFocus;
	private PageSlidingIndicator mIndicator;//分页栏

	private String mOrderType;//排序类型
	private ImageView mSearchOrderIv;//筛选按钮
	private ImageView mJoinShenIv;//参赛按钮
	private ImageView mJoinShenTipIv;//参赛tip
	private SearchOrderView mSearchOrderView;//筛选页
	private int mCurrentIndex = 0;//当前的页索引
	private boolean isFirstIn = true;//第一次进来，默认跳转到视频tab
	private boolean isShowActivityTip;//是否展示参赛的按钮
	/**
	 * The identify value must be non-null, because initView calls length() on it.
	 */
	public static void invoke(Context context, String sourceRefer, String identify) {
		Intent intent = new Intent(context, TagDetailActivity.class);
		intent.putExtra("source_refer", sourceRefer);
		intent.putExtra("identify", identify);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.activity_tag_detail);
		// Without extras mIdentify stays null, and initView needs a non-null value, so callers
		// should start this screen through invoke.
		if (getIntent().getExtras() != null) {
			mIdentify = getIntent().getStringExtra("identify");
		}

		initView();
		setListener();
	}

	private void setListener() {
		mTitleBar.mActionAttention.setOnClickListener(this);
	}

	private void initView() {
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mTitleContent.setVisibility(View.VISIBLE);
		mTitleBar.mImageSearch.setVisibility(View.GONE);
		mTitleBar.mImageAction.setImageResource(R.drawable.ic_share_gray);
		mTitleBar.mImageAction.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setOnClickListener(this);

		mJoinShenIv = (ImageView) findViewById(R.id.iv_create_snap);
		mJoinShenTipIv = (ImageView) findViewById(R.id.iv_create_snap_tip);
		mJoinShenIv.setOnClickListener(this);
		mJoinShenTipIv.setOnClickListener(this);

		// The title is shown as #title#. An identify longer than 10 characters is cut to its first
		// 11, so a 15-character identify shows 11 characters between the marks.
		String title = mIdentify;
		if(title.length() > 10) {
			title = title.substring(0, 11);
		}
		mTitleBar.mTitleContent.setText("#" + title + "#");

		initTags();
	}

	/**
	 * 初始化搜索框标签相关
	 */
	private void initTags() {
		// The share control is swapped here: mImageAction, made visible in initView, is hidden
		// again, and mShareImageView takes the clicks instead.
		mTitleBar.mShareImageView.setVisibility(View.VISIBLE);
		mTitleBar.mImageAction.setVisibility(View.GONE);
		mTitleBar.mShareImageView.setOnClickListener(this);

		mSearchOrderView = (SearchOrderView) findViewById(R.id.v_search_sort);
		mSearchOrderIv = (ImageView) findViewById(R.id.iv_search_sort);
		mIndicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mSearchOrderIv.setOnClickListener(this);
		mSearchOrderView.setOnViewClick(this);
		mSearchOrderView.setOnClickListener(this);

		// The array order fixes the tab positions. The adapter, the page listener and
		// mCurrentIndex all index into this array.
		mFragments = new TagBaseFragment[2];
		mFragments[0] = SourceFragment.getInstance(mIdentify, getRefer());
		mFragments[1] = VideoHomeFragment.getInstance(mIdentify, getRefer());
		ViewPager viewPager = (ViewPager) findViewById(R.id.v_view_pager);
		viewPager.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager()));
		mIndicator.setViewPager(viewPager);
		// A launch whose source refer is "pcm" opens the video tab. Any other launch stays on tab
		// 0.
		if("pcm".equals(mSourceRefer)){//根据from信息拉取对应的出对应的页
			mCurrentIndex = 1;
		}
		mIndicator.setCurrentItem(mCurrentIndex);

		// The first tab is started by hand because the page listener is attached only after
		// setCurrentItem, so the listener cannot deliver this first selection.
		if(mCurrentIndex < 2 && mFragments[mCurrentIndex] != null){
			mFragments[mCurrentIndex].onFragmentStart(mSourceRefer, getReferSeq());
		}
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	public String getOrderType() {
		return mOrderType;
	}

	public String getSourRefer() {
		return mSourceRefer;
	}

	/**话题页switch load*/
	private void startCreate() {
		// Editing needs ICS or later. Older devices get a toast and nothing else happens.
		if(!SdkLevelUtil.isICSOrLater()){
			CommonUtil.showToast("\u60a8\u7684\u8bbe\u5907\u6682\u4e0d\u652f\u6301\u526a\u8f91\u529f\u80fd");
			return;
		}
		// When the user is not logged in, a missing network shows a toast; otherwise the login
		// screen opens. In both cases this method returns without opening the material picker.
		if(!Session.getInstance().isLogined()){//未登录
			if(!NetworkUtil.isConnected(mContext)){
				CommonUtil.showToast(mContext, mContext.getString(R.string.no_net_error), Toast.LENGTH_SHORT);
				return;
			}
			LoginControllerActivity.invoke(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), mContext.getString(R.string.login_tip_upload_video), "clive");
			return;
		}
		ChooseMaterialActivity.invoke(mContext, getRefer(), "");	
	}

	/**切换tab默认展示活动*/
	public void showActivityTip() {
		// Both the create button and its tip are shown only on the first call. Setting
		// isShowActivityTip also enables the scroll hide and show in onMoveUp and onMoveDown.
		if(!isShowActivityTip){
			mJoinShenTipIv.setVisibility(View.VISIBLE);
			mJoinShenIv.setVisibility(View.VISIBLE);
			isShowActivityTip = true;
		}
	}

	@Override
	public String getRefer() {
		// This fixed refer is passed to the fragments, follow, share, login and material-picker
		// calls.
		return "ptag_snap";
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.mActionAttention) {
			// Toggles follow. The result comes back through onAttendMediaSuccess.
			new TopicAttendTask().doAction(mContext, mIdentify, getRefer(), isFocus, this);
		}else if (v == mTitleBar.mShareImageView) {
			ShareActivity.invoke(this, mIdentify, getRefer(), ShareActivity.SHARE_COMMON_SNAP_TAG_TYPE);
		}else if (v == mSearchOrderIv) {//排序筛选点击
			// Opening the sort panel flips the icon to "up". A tap on the panel itself (the
			// mSearchOrderView branch) hides the panel and flips the icon back down.
			mSearchOrderView.showView();
			mSearchOrderIv.setImageResource(R.drawable.ic_sort_up);

		}else if (v == mSearchOrderView.getMultipleTv()) {//排序综合
			// Each sort option is ignored when it is already the current order, so choosing it
			// again does not reload.
			if(!ORDER_ALL.equals(mOrderType)){
				mOrderType = ORDER_ALL;
				mSearchOrderView.checkOrderTab(mSearchOrderView.getMultipleTv());
				Analytics.getInstance().event("btncli", "type:all");
				searchByOrder();
			}
		}else if (v == mSearchOrderView.getLastNewTv()) {//排序最新
			if(!ORDER_TIME.equals(mOrderType)){
				mOrderType = ORDER_TIME;
				Analytics.getInstance().event("btncli", "type:time");
				mSearchOrderView.checkOrderTab(mSearchOrderView.getLastNewTv());
				searchByOrder();
			}
		}else if (v == mSearchOrderView.getMostHotTv()) {//排序最热
			if(!ORDER_HOT.equals(mOrderType)){
				mOrderType = ORDER_HOT;
				Analytics.getInstance().event("btncli", "type:hot");
				mSearchOrderView.checkOrderTab(mSearchOrderView.getMostHotTv());
				searchByOrder();
			}
		}else if (v == mSearchOrderView) {//排序筛选点击
			mSearchOrderIv.setImageResource(R.drawable.ic_sort_down);
			mSearchOrderView.setVisibility(View.GONE);

		}else if (v == mJoinShenIv || v == mJoinShenTipIv) {
			mJoinShenTipIv.setVisibility(View.GONE);
			startCreate();

		}
	}

	private void searchByOrder(){
		// Every fragment is flagged as a new search, but only the visible one requests page 1 now.
		// For example, choosing "hot" on the video tab flags both fragments and reloads only index
		// 1.
		if(mFragments != null && mCurrentIndex < mFragments.length && mFragments[mCurrentIndex] != null){
			for(TagBaseFragment fragment : mFragments){//标记为新的搜索
				fragment.setNewSearchTag(true);
			}
			mFragments[mCurrentIndex].requestData(1);
		}
	}

	@Override
	public void onAttendMediaSuccess(boolean isFocus) {
		updateAttendStatus(isFocus);
	}

	/**
	 * 默认跳转到视频tab
	 */
	public void changeTab() {
		// Runs only once: the first call switches to the video tab (index 1) and later calls do
		// nothing. The switch goes through the indicator, so onPageSelected performs the start and
		// pause.
		if(mIndicator != null && isFirstIn){
			isFirstIn = false;
			mIndicator.setCurrentItem(1);
		}
	}

	/**
	 * Also makes the follow button visible, which no other method here does.
	 */
	public void updateAttendStatus(boolean isFocus) {
		this.isFocus = isFocus;
		mTitleBar.mActionAttention.setVisibility(View.VISIBLE);
		if(isFocus) {
			mTitleBar.mActionAttention.setText(R.string.app_btn_attended);
			mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		} else {
			mTitleBar.mActionAttention.setText(R.string.app_btn_attend);
			mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_white));
			mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	public void onMoveUp() {
		// Hides the create button with an animation while the user scrolls up. This happens only
		// after the tip has been shown and dismissed, and only while the button is visible.
		// onMoveDown reverses it when the button is GONE.
		if(isShowActivityTip && mJoinShenTipIv.getVisibility() != View.VISIBLE && mJoinShenIv.getVisibility() == View.VISIBLE){
			mJoinShenIv.clearAnimation();
			mJoinShenIv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_hide_switch_image));
			mJoinShenIv.setVisibility(View.GONE);
		}
	}

	public void onMoveDown() {
		if(isShowActivityTip && mJoinShenTipIv.getVisibility() != View.VISIBLE && mJoinShenIv.getVisibility() == View.GONE){
			mJoinShenIv.clearAnimation();
			mJoinShenIv.setAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_show_switch_image));
			mJoinShenIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * getItem returns the prebuilt fragments instead of creating new ones. The tag_detail_name
	 * array needs at least as many titles as mFragments has entries (2).
	 */
	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {
		private String[] mTitles = getResources().getStringArray(R.array.tag_detail_name);

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The new page is started before the old one is paused. mCurrentIndex is updated last,
			// so the pause reaches the previously visible fragment.
			mFragments[position].onFragmentStart(mSourceRefer, getReferSeq());
			mFragments[mCurrentIndex].onFragmentPause();
			mCurrentIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
