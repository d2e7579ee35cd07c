/*
 * Displays the search results for one keyword across swipeable pager tabs, each backed by a
 * SearchHomeFragment for one kind of content. When mSourceRefer is "pcm" there is a single
 * SEARCH_SOURCE tab and the tab indicator is hidden. invoke() passes the keyword through intent
 * extras, and onCreate reads them, builds the views and fragments, wires the listeners and saves
 * the keyword to history. Every later search, whether typed, picked from suggestions or spoken,
 * goes through handlerSearch, which flags all fragments and refreshes only the visible one. The
 * order buttons change mOrderType and re-request the current tab, and finish() always returns
 * RESULT_OK with the topic-change flag.
 */
package com.belvilor.android.vertical_streetdance.search.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.account.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_streetdance.search.fragment.SearchBaseFragment;
import com.belvilor.android.vertical_streetdance.search.fragment.SearchHomeFragment;
import com.belvilor.android.vertical_streetdance.search.view.SearchTitleView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SearchOrderView;
import com.belvilor.android.vertical_streetdance.ui.widget.PageSlidingIndicator;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab constants 0 to 5 equal the pager positions in the normal six-tab mode; SEARCH_SOURCE is only
 * used for the single "pcm" tab, which sits at position 0.
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 搜索全部 */
	public static final int SEARCH_ALL = 0;
	/**搜索视频*/
	public static final int SEARCH_VIDEO = 1;
	/**播放单*/
	public static final int SEARCH_PLAYLIST = 2;
	/**文章*/
	public static final int SEARCH_ARTICLE = 3;
	/**用户*/
	public static final int SEARCH_LIVE_USER = 4;
	/**快照*/
	public static final int SEARCH_QUDIAN = 5;
	/**片源*/
	public static final int SEARCH_SOURCE = 6;

	private SearchTitleView mSearchTitleView;//顶部搜索视图
	private SearchOrderView mSearchOrderView;//搜索排序视图
	private ImageView mSearchOrderIv;//搜索排序控制图标

	/**
	 * The "" default does not survive initExtra: getStringExtra returns null when the "keyword"
	 * extra is absent, and onCreate then finishes.
	 */
	private String mKeyword = "";
	/**
	 * Holds how the current search was started, as a SearchActivity SEARCH_TYPE_* value; it is 0
	 * when the extra is missing.
	 */
	private int mSourceType;
	/**
	 * -1 means no position; only the five-argument invoke supplies "kwpos", and initKwPos resets
	 * it.
	 */
	private int mKwPos = -1;

	/**
	 * One fragment per tab, indexed by pager position; the length is 1 in "pcm" mode and 6
	 * otherwise.
	 */
	private SearchBaseFragment[] mFragments;

	private ViewPager mViewPager;
	/**
	 * Updated by TabPageChangeListener and read by searchByOrder to pick which fragment to reload.
	 */
	private int mCurrentIndex = 0;

	/**
	 * Set back to true by every accepted search in handlerSearch.
	 */
	public boolean isFirstLoad = true;

	/**
	 * One of "all", "time" or "hot"; it starts as "all", so tapping the multiple option first does
	 * nothing.
	 */
	private String mOrderType = "all";

	/**
	 * 跳转到搜索界面
	 * @param keyword 关键词
	 * @param refer 来源
	 */
	public static void invoke(Activity context, String keyword, String refer, int sourceType){
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("source_refer", refer);
		intent.putExtra("sourceType", sourceType);
		// Started for a result so the caller receives the "extra_topic_change_like" flag that
		// finish() sets.
		context.startActivityForResult(intent, 107);
	}

	public static void invoke(Activity context, String keyword, String refer, int sourceType, int kwPos){
		Intent intent = new Intent(context, SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("source_refer", refer);
		intent.putExtra("sourceType", sourceType);
		intent.putExtra("kwpos", kwPos);
		context.startActivityForResult(intent, 107);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableAnalytics(false);
		setContentView(R.layout.layer_global_sreach_result);
		setStatusBar();
		// Must run before initView, which shows mKeyword in the title view.
		initExtra();
		// A missing keyword extra leaves mKeyword null; the activity finishes with no views bound,
		// which is why finish() checks mSearchTitleView for null.
		if (mKeyword == null) {
			finish();
		}else {
			initView();
			registListener();
			mSearchTitleView.mSearchHistoryDao.save(mKeyword);
		}
	}

	@Override
	public String getRefer() {
		String refer;
		// A "pcm" source always reports the material label; otherwise the label follows the
		// visible tab, e.g. position 2 gives "psresult_pl", and any position outside 0 to 5
		// throws.
		if ("pcm".equals(mSourceRefer)) {
			refer = "psresult_material";
		}else {
			switch (getSelectTab()) {
			case SEARCH_ALL:
				refer = "psresult_all";
				break;
			case SEARCH_VIDEO:
				refer = "psresult_v";
				break;
			case SEARCH_PLAYLIST:
				refer = "psresult_pl";
				break;
			case SEARCH_ARTICLE:
				refer = "psresult_article";
				break;
			case SEARCH_LIVE_USER:
				refer = "psresult_p";
				break;
			case SEARCH_QUDIAN:
				refer = "psresult_snap";
				break;

			default:
				throw new IllegalArgumentException("refer not find");
			}
		}
		return refer;
	}

	public int getSelectTab(){
		// Returns 0 before initView has created the pager.
		return mViewPager == null ? 0 : mViewPager.getCurrentItem();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the visible tab's fragment is told about the pause.
		mFragments[getSelectTab()].onFragmentPause();
	}

	@Override
	public void onBackPressed() {
		handlerBack();
	}

	public String getKeyWord(){
		return mKeyword;
	}

	private void handlerBack(){
		//根据列表显示状态对关闭动作进行拦截区分
		if (mSearchTitleView.mListArea.getVisibility() == View.VISIBLE) {
			mSearchTitleView.mListArea.setVisibility(View.GONE);
		}else {
			finish();
		}
	}

	public void handlerSearch(String keyword, int sourceType){
		// A null, empty or whitespace-only keyword only shows the tip toast; nothing else changes.
		if (TextUtils.isEmpty(keyword) || StringUtil.isNull(keyword.trim())) {
			CommonUtil.showToast(this, R.string.search_search_tips, Toast.LENGTH_SHORT);
		}else {
			isFirstLoad = true;
			analyticsDisEvent();
			resetReferSeq();
			mKeyword = keyword;
			//该来源需要将搜索词填充到搜索框中
			if (sourceType == SearchActivity.SEARCH_TYPE_REFRESH_CORRECT_KEY) {
				mSearchTitleView.mKeywordEdit.setText(mKeyword);
			}
			mSourceType = sourceType;
			// Closes the suggestion list and records the new keyword in history.
			mSearchTitleView.setShowSearchResult(false);
			mSearchTitleView.mListArea.setVisibility(View.GONE);
			mSearchTitleView.mSearchHistoryDao.save(keyword);

			//重新加载当前页面的广告数据
			AppAdUtil.getInstance().reLoadAdData(getRefer());

			// Every fragment is flagged so each knows the keyword changed, but only the visible
			// one is refreshed right away.
			for (int i = 0; i < mFragments.length; i++) {
				if (mFragments != null && mFragments[i] != null) {
					mFragments[i].setNewSearchTag(true);
				}
			}
			int tab = mViewPager.getCurrentItem();
			if (mFragments != null && mFragments[tab] != null) {
				mFragments[tab].onRefresh();
			}

			// The soft keyboard is hidden after every accepted search.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(mSearchTitleView.mKeywordEdit.getWindowToken(), 0);
			}
		}
	}

	private boolean isTopicExpend;

	public void setTopicExpend(boolean isExpend) {
		this.isTopicExpend = isExpend;
	}

	public boolean isTopicExpend() {
		return isTopicExpend;
	}

	private void initExtra(){
		Intent intent = getIntent();
		if (intent != null) {
			mKeyword = intent.getStringExtra("keyword");
			// Missing extras fall back to 0 for the source type and -1 for the keyword position.
			mSourceType = intent.getIntExtra("sourceType", 0);
			mKwPos = intent.getIntExtra("kwpos", -1);
		}
	}

	private void initView(){
		mSearchTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
		mSearchOrderView = (SearchOrderView) findViewById(R.id.v_search_sort);
		mSearchOrderIv = (ImageView) findViewById(R.id.iv_search_sort);
		mSearchTitleView.setSearchType(SearchActivity.VIDEO_SEARCH_TYPE);
		mSearchTitleView.hideDivider();
		if ("pcm".equals(mSourceRefer)) {
			mSearchTitleView.setSourceRefer(mSourceRefer);
			mSearchTitleView.mKeywordEdit.setHint("搜索感兴趣的视频创作");
		}
		mSearchTitleView.setKeyword(mKeyword);
		PageSlidingIndicator indicator = (PageSlidingIndicator) findViewById(R.id.page_indicator);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);
		// The adapter reads mFragments through getItem, so the array below must be filled before
		// setAdapter at the end of this method.
		TabPageIndicatorAdapter tabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		tabAdapter.mTitles = getResources().getStringArray(R.array.search_home_fragment_name);
		String startRefer = "";
		if ("pcm".equals(mSourceRefer)) {
			// "pcm" mode: a single source fragment, the indicator row is hidden and the starting
			// refer is the material label.
			mFragments = new SearchBaseFragment[1];
			mFragments[0] = SearchHomeFragment.getInstance(SEARCH_SOURCE);
			findViewById(R.id.rl_page_indicator).setVisibility(View.GONE);
			startRefer = "psresult_material";
		}else {
			// Six tabs, each slot filled with the fragment whose SEARCH_* constant equals its
			// index.
			mFragments = new SearchBaseFragment[6];
			mFragments[0] = SearchHomeFragment.getInstance(SEARCH_ALL);
			mFragments[1] = SearchHomeFragment.getInstance(SEARCH_VIDEO);
			startRefer = "psresult_all";
			mFragments[3] = SearchHomeFragment.getInstance(SEARCH_ARTICLE);
			mFragments[2] = SearchHomeFragment.getInstance(SEARCH_PLAYLIST);
			mFragments[5] = SearchHomeFragment.getInstance(SEARCH_QUDIAN);
			mFragments[4] = SearchHomeFragment.getInstance(SEARCH_LIVE_USER);
		}
		mViewPager.setAdapter(tabAdapter);
		indicator.setViewPager(mViewPager);
		mViewPager.setCurrentItem(mCurrentIndex, false);
		((SearchHomeFragment)mFragments[mCurrentIndex]).onFragmentStart(startRefer, mSourceRefer, getReferSeq());
		indicator.setOnPageChangeListener(new TabPageChangeListener());
	}

	private void registListener(){
		// Clicks on the search action, the order icon and the order panel all arrive at onClick;
		// the keyboard action goes to mEditorActionListener.
		mSearchTitleView.mSearchActionTv.setOnClickListener(this);
		mSearchTitleView.mSearchTipListView.setOnItemClickListener(this);
		mSearchTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
		mSearchOrderIv.setOnClickListener(this);
		mSearchOrderView.setOnViewClick(this);
		mSearchOrderView.setOnClickListener(this);
	}

	public int getSourceType(){
		return mSourceType;
	}

	public int getKwPos(){
		return mKwPos;
	}

	public void initKwPos(){
		mKwPos = -1;
	}

	public void setSourceType(int sourceType){
		mSourceType = sourceType;
	}

	//判断是否有点赞
	private boolean topicChanged;

	public void setTopicChanged(boolean changed){
		this.topicChanged = changed;
	}

	public void selectTab(int tab){
		if (mViewPager != null) {
			// Uses the pager's default, animated page change.
			mViewPager.setCurrentItem(tab);
		}
	}

	public String getOrderType(){
		return mOrderType;
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity. An empty keyword from the action button closes the
		// screen instead of showing a toast.
		if (v == mSearchTitleView.mSearchActionTv) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			if (StringUtil.isNull(keyword)) {
				//若搜索词为空直接返回
				finish();
			}else {
				handlerSearch(keyword, SearchActivity.SEARCH_TYPE_INPUT);
			}
		}else if (v == mSearchOrderIv) {
			// Opens the order panel and flips the icon to its up state.
			mSearchOrderView.showView();
			mSearchOrderIv.setImageResource(R.drawable.ic_sort_up);
		}else if (v == mSearchOrderView.getMultipleTv()) {
			// Each order option acts only when it changes the order: it stores the type, marks the
			// source as SEARCH_TYPE_ORDER, highlights the option, logs a "btncli" event and
			// reloads.
			if (!"all".equals(mOrderType)) {
				mOrderType = "all";
				setSourceType(SearchActivity.SEARCH_TYPE_ORDER);
				mSearchOrderView.checkOrderTab(mSearchOrderView.getMultipleTv());
				Analytics.getInstance().event("btncli", "type:all");
				searchByOrder();
			}
		}else if (v == mSearchOrderView.getLastNewTv()) {
			if (!"time".equals(mOrderType)) {
				mOrderType = "time";
				setSourceType(SearchActivity.SEARCH_TYPE_ORDER);
				Analytics.getInstance().event("btncli","type:time");
				mSearchOrderView.checkOrderTab(mSearchOrderView.getLastNewTv());
				searchByOrder();
			}
		}else if (v == mSearchOrderView.getMostHotTv()) {
			if (!"hot".equals(mOrderType)) {
				mOrderType = "hot";
				setSourceType(SearchActivity.SEARCH_TYPE_ORDER);
				Analytics.getInstance().event("btncli", "type:hot");
				mSearchOrderView.checkOrderTab(mSearchOrderView.getMostHotTv());
				searchByOrder();
			}
		}else if (v == mSearchOrderView) {
			// A tap on the panel itself closes it and restores the down icon.
			mSearchOrderIv.setImageResource(R.drawable.ic_sort_down);
			mSearchOrderView.setVisibility(View.GONE);
		}
	}

	/**
	 * 按照orderType排序搜索当前fragment(只搜当前频道内容)
	 */
	private void searchByOrder() {
		//只针对当前列表进行数据刷新
		if (mFragments != null && mCurrentIndex < mFragments.length && mFragments[mCurrentIndex] != null) {
			// Every fragment is flagged, but only the visible one requests data again.
			for (SearchBaseFragment fragment : mFragments) {
				fragment.setNewSearchTag(true);
			}
			mFragments[mCurrentIndex].requestData(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to SinaAuth before this activity's own handling.
		SinaAuth.getInstance().onActivityResult(requestCode,resultCode,data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Request code 1 carries a speech recognizer result; the first match becomes the
				// keyword, searched with the voice source type and then shown in the title view.
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				String keyword = matches.get(0);
				handlerSearch(keyword, SearchActivity.SEARCH_TYPE_VIOCE);
				mSearchTitleView.setKeyword(keyword);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mSearchTitleView.mSearchTipListView) {
			// Runs a search for the tapped suggestion's keyword with the auto-tip source type,
			// then shows it in the search box.
			SearchHistory searchHistory = mSearchTitleView.mSearchAdapter.getItem(position);
			if (searchHistory != null) {
				handlerSearch(searchHistory.keyword, SearchActivity.SEARCH_TYPE_AUTO_TIP);
				mSearchTitleView.setKeyword(searchHistory.keyword);
			}
		}
	}

	@Override
	public void finish() {
		// The result is always RESULT_OK and carries topicChanged, whichever path closed the
		// screen.
		Intent intent = new Intent();
		intent.putExtra("extra_topic_change_like", topicChanged);
		setResult(Activity.RESULT_OK, intent);
		//从首页或快照进入时需要收起键盘
		if (mSearchTitleView != null && ("phome".equals(mSourceRefer) || "psnap".equals(mSourceRefer) || "phome_search".equals(mSourceRefer))) {
			ShortcutsUtil.hideSoftInput(this, mSearchTitleView.mKeywordEdit);
		}
		super.finish();
	}

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action, whatever its actionId, triggers a search with the box text, and
			// returning true consumes the event.
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword, SearchActivity.SEARCH_TYPE_INPUT);
			return true;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		private String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment instances built in initView instead of creating new ones.
			return mFragments[position];
		}

		@Override
		public int getCount() {
			return mFragments == null? 0 : mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the search_home_fragment_name array by position, so in "pcm" mode
			// the single tab shows the first title.
			return mTitles[position];
		}
	}

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resumes the newly shown fragment with the current refer sequence, then records its
			// index for searchByOrder.
			mFragments[position].onFragmentResume(getReferSeq());
			mCurrentIndex = position;
		}

	}

	/**
	 * Holds the last recommended-topics overlay added to the content root; hideRecomTopics removes
	 * this view.
	 */
	private View mRecomTopicsView;

	/**
	 * 显示推荐话题
	 */
	public void showRecomTopics(Topic curTopic, List<Topic> topics) {
		//推荐话题
		if (!CommonUtil.isEmpty(topics)) {
			// Each call with a non-empty list inflates a new overlay, adds it on top of the
			// activity's content and keeps it in mRecomTopicsView; an empty list adds nothing.
			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);
			ViewGroup rootView = (ViewGroup) getWindow().findViewById(android.R.id.content);
			rootView.addView(mRecomTopicsView);
			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(curTopic);
			hstView.setColseable(0);
			hstView.setOtherInfo(mKeyword);
			hstView.setRefer("psresult_l");
			hstView.setTopics(topics);
			// The topic strip slides in from the bottom, and any running animation is cleared
			// first.
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
			hstView.clearAnimation();
			hstView.startAnimation(animation);
		}
	}

	/**
	 * 隐藏推荐话题
	 */
	public void hideRecomTopics() {
		ViewGroup rootView = (ViewGroup) getWindow().findViewById(android.R.id.content);
		// Removes only the overlay stored in mRecomTopicsView.
		rootView.removeView(mRecomTopicsView);
	}

}
