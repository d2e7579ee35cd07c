/*
 * Runs a search screen made of a keyword box in SearchTitleView, chips for past searches read from
 * the history DAO, and a "guess" chip area built from a JSON string cached in common prefs under
 * "flag_hot_keys". onCreate first draws whatever is cached, then starts LoadHotKeyTask, which
 * fetches fresh keywords, overwrites the cache and redraws the chips. Every way of choosing a
 * keyword (the action button, the editor action, a suggestion tap, a chip or a voice result) ends
 * in handlerSearch, which opens SearchResultActivity and clears the box. finish always hands
 * RESULT_OK and the mTopicChanged flag back to the caller, which starts this screen with request
 * code 106.
 */
package com.belvilor.android.vertical_streetdance.search.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.SearchTopicHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.HotSearchContent;
import com.belvilor.android.vertical_streetdance.search.view.SearchTitleView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.flowlayout.FlowLayout;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.ShortcutsUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Tag values passed through handlerSearch to SearchResultActivity to mark how a keyword was
	 * chosen; this class itself sends INPUT, HISTORY, AUTO_TIP, VIOCE and GUESS.
	 */
	public static final int SEARCH_TYPE_INPUT = 0;
	public static final int SEARCH_TYPE_HISTORY = 1;
	public static final int SEARCH_TYPE_AUTO_TIP = 2;

	public static final int SEARCH_TYPE_TOPIC_FILTER = 3;
	public static final int SEARCH_TYPE_VIOCE = 4;
	public static final int SEARCH_TYPE_REFRESH = 5;
	public static final int SEARCH_TYPE_REFRESH_CORRECT_KEY = 6;
	public static final int SEARCH_TYPE_HOT_TIP = 7;
	public static final int SEARCH_TYPE_LAUNCH = 8;
	public static final int SEARCH_TYPE_PLAYLIST = 9;

	/**
	 * Values for mSearchType, which picks the refer string, the history DAO and the suggestion
	 * adapter.
	 */
	public static final int VIDEO_SEARCH_TYPE = 1;
	public static final int TOPIC_SEARCH_TYPE = 2;

	//猜你喜欢
	public static final int SEARCH_TYPE_GUESS = 13;
	public static final int SEARCH_TYPE_ORDER = 14;
	public static final int SEARCH_TYPE_MAIN = 15;

	/**
	 * Set from a request-107 result and sent back to the caller in finish.
	 */
	public boolean mTopicChanged;

	private String mSearchKey = "";
	private int mSearchType = VIDEO_SEARCH_TYPE;

	private SearchTitleView mTitleView;
	private HotSearchContent mHotSearchContent;
	//进入当前界面时搜索历史记录
	private LinearLayout mSearchHistoryArea;
	private TextView mDelHisBtn;
	//显示搜索历史纪录
	private FlowLayout mSearchHistoryContainer;
	private TextView mHotSearchRefreshTv;
	//猜你喜欢
	private LinearLayout mGuessSearchLayout;
	private TextView mGuessSearchFlagTv;
	private FlowLayout mGuessSearchContainer;

	private ScrollView mHisScrollView;
	
	//热门搜索列表已加载的项数
	private int mHotKeyViewCount;
	/**
	 * Paging offset for guess keywords: each refresh tap adds the number of chips now shown, and
	 * generalUrl sends it as "start". With 15 chips the first tap sends 15, and a second tap with
	 * 15 more sends 30.
	 */
	private int mGuessKeyViewCount;

	/**
	 * Request code 106 lets the caller read the extras that finish sets.
	 */
	public static void invoke(Activity context, String ref) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("source_refer", ref);
		context.startActivityForResult(intent, 106);
	}

	public static void invoke(Activity context, String searchKey, String ref) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("search_key", searchKey);
		intent.putExtra("source_refer", ref);
		context.startActivityForResult(intent, 106);
	}

	@Override
	public String getRefer() {
		return mSearchType == VIDEO_SEARCH_TYPE ? "psearch_v" : "psearch_t";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because the listeners are attached to the views it
		// looks up. The cached keywords are drawn before the request, so the screen is not empty
		// while it loads.
		super.onCreate(savedInstanceState);
		setStatusBar();
		enableAnalytics(false);
		setContentView(R.layout.layer_search_topic);
		initExtra();
		initView();
		setListener();
		setHotKeysView(true);
		new LoadHotKeyTask(true).start();
	}
	
	private void initExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mSearchKey = intent.getStringExtra("search_key");
			mSearchType = intent.getIntExtra("search_type", VIDEO_SEARCH_TYPE);
			// This second assignment leaves mSearchType as VIDEO_SEARCH_TYPE whatever the extra
			// held, so the video history DAO and adapter are the ones used.
			mSearchType = VIDEO_SEARCH_TYPE;
		}
	}

	private void initView() {
		this.mTitleView = (SearchTitleView) findViewById(R.id.v_search_title);
		this.mTitleView.setSearchType(this.mSearchType);
		this.mTitleView.setSourceRefer(this.mSourceRefer);

		this.mTitleView.requestFocus();

		// The "pcm" refer also switches the keyword API in LoadHotKeyTask.generalUrl.
		if ("pcm".equals(mSourceRefer)) {
			mTitleView.mKeywordEdit.setHint("搜索感兴趣的视频创作");
		}
		
		mHisScrollView = (ScrollView) findViewById(R.id.scroll_history);
		
		mSearchHistoryArea = (LinearLayout) findViewById(R.id.v_history_area);

		mDelHisBtn = (TextView) findViewById(R.id.tv_clear_history);

		mSearchHistoryContainer = (FlowLayout) findViewById(R.id.flayout_search_history);
		this.mSearchHistoryContainer.setMaxLines(3);

		mHotSearchRefreshTv = (TextView) findViewById(R.id.tv_refresh_search);

		mGuessSearchLayout = (LinearLayout) findViewById(R.id.llayout_guess_search);
		mGuessSearchFlagTv = (TextView) findViewById(R.id.tv_guess_search_flag);
		mGuessSearchContainer = (FlowLayout) findViewById(R.id.flayout_guess_search);
		this.mGuessSearchContainer.setMaxLines(3);
	}

	private void setListener() {
		this.mTitleView.mSearchActionTv.setOnClickListener(this);
		this.mTitleView.mSearchTipListView.setOnItemClickListener(tipOnClickListener);
		this.mTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
		this.mDelHisBtn.setOnClickListener(this);
		this.mHotSearchRefreshTv.setOnClickListener(this);
		this.mTitleView.mKeywordEdit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The history chips are rebuilt on every resume, so they match the DAO contents when the
		// user comes back from another screen.
		setSearchHistory();
		Analytics.getInstance().onPageStart("refer:" + getRefer(),
				"rseq:" + getReferSeq(),
				"source:" + mSourceRefer);
	}

	private void setSearchHistory() {
		if (this.mSearchType == VIDEO_SEARCH_TYPE) {
			// At most 15 entries are requested. An empty result hides the whole history area,
			// including the clear button.
			List<SearchHistory> list = this.mTitleView.mSearchHistoryDao.getLimitHistory(15);
			if (CommonUtil.isEmpty(list)) {
				mSearchHistoryArea.setVisibility(View.GONE);
			} else {
				mSearchHistoryArea.setVisibility(View.VISIBLE);
				// The old chips are cleared first; without this, each resume would add the history
				// again.
				mSearchHistoryContainer.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					mSearchHistoryContainer.addView(getSingleHotKeyView(list.get(i).keyword, SEARCH_TYPE_HISTORY));
				}
			}
		} else {
			List<SearchTopicHistory> list = this.mTitleView.mSearchTopicHistoryDao.getAll();
			if (CommonUtil.isEmpty(list)) {
				mSearchHistoryArea.setVisibility(View.GONE);
			} else {
				mSearchHistoryArea.setVisibility(View.VISIBLE);
				mSearchHistoryContainer.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					mSearchHistoryContainer.addView(getSingleHotKeyView(list.get(i).keyword, SEARCH_TYPE_HISTORY));
				}
			}
		}
	}

	/**
	 * preDis is true only for the first call from onCreate; then a missing or unparsable cache
	 * hides the guess area. After a refresh (false), a null parse or an empty result list returns
	 * early and leaves the chips already shown in place. Parse errors are logged and swallowed.
	 * mHotSearchContent takes the parse result even when it is null, which makes the next request
	 * start from 0.
	 */
	private void setHotKeysView(boolean preDis) {
		try {
			String hotKeys = PrefsUtil.getCommonStringPrefs("flag_hot_keys", "");
			if (StringUtil.isNotNull(hotKeys)) {
				mHotSearchContent = JsonUtil.fromJson(hotKeys, HotSearchContent.class);

				if (mHotSearchContent == null){
					if(preDis){
						mGuessSearchLayout.setVisibility(View.GONE);
					}
					return;
				}
				if (mHotSearchContent.guessSearch != null && !CommonUtil.isEmpty(mHotSearchContent.guessSearch.results)) {
					mGuessSearchLayout.setVisibility(View.VISIBLE);
					mGuessSearchFlagTv.setText(mHotSearchContent.guessSearch.name);
					mGuessSearchContainer.removeAllViews();
					for (int i = 0; i < mHotSearchContent.guessSearch.results.size(); i++) {
						mGuessSearchContainer.addView(getSingleHotKeyView(mHotSearchContent.guessSearch.results.get(i), SEARCH_TYPE_GUESS));
					}
				} else if(preDis){
					mGuessSearchLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * The view is inflated with no parent, so its layout params are set here by hand, with a
	 * padding5 margin on all four sides. A tap searches the chip's text with the given tag type.
	 */
	private View getSingleHotKeyView(final String hotKey, final int tagType) {
		TextView keyTv = (TextView) LayoutInflater.from(this).inflate(R.layout.include_search_hot_key, null);
		keyTv.setText(hotKey);
		keyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlerSearch(hotKey, tagType);
			}
		});
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int p = getResources().getDimensionPixelSize(R.dimen.padding5);
		lp.setMargins(p, p, p, p);
		keyTv.setLayoutParams(lp);
		return keyTv;
	}

	/**
	 * 执行搜索
	 * @param keyword 搜索关键字
	 * @param tagType 搜索标识
     */
	private void handlerSearch(String keyword, int tagType) {
		// A null, empty or whitespace-only keyword shows a toast and stops; for example "  " trims
		// to "".
		if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
			CommonUtil.showToast(this, R.string.search_search_tips, Toast.LENGTH_SHORT);
			return;
		}

		// Ad data for the result page is reloaded before that page opens.
		AppAdUtil.getInstance().reLoadAdData("psresult");
		SearchResultActivity.invoke(SearchActivity.this, keyword, mSourceRefer, tagType);
		// The box is cleared and the suggestion list hidden after launching, so the user comes
		// back to an empty box.
		mTitleView.mKeywordEdit.setText("");
		hideHistoryView();
	}

	@Override
	public void onClick(View v) {
		// The action button doubles as cancel: with no text it closes the screen instead of
		// searching.
		if (v == mTitleView.mSearchActionTv) {
			String keyword = mTitleView.mKeywordEdit.getText().toString();
			if (StringUtil.isNull(keyword)) {
				finish();
			} else{
				handlerSearch(keyword, SEARCH_TYPE_INPUT);
			}
		} else if (v == mTitleView.mKeywordEdit) {
			String keyword = mTitleView.mKeywordEdit.getText().toString();
			if (StringUtil.isNull(keyword)) {
				mHisScrollView.setVisibility(View.VISIBLE);
			}
		} else if (v == mDelHisBtn) {
			// Only SearchHistoryDao is cleared. setSearchHistory then finds no entries and hides
			// the area.
			DaoManager.getDao(SearchHistoryDao.class).deleteAll();
			setSearchHistory();
		} else if (v == mHotSearchRefreshTv) {
			// The button stays disabled until a LoadHotKeyTask callback enables it again, so taps
			// cannot start overlapping refresh requests.
			mHotSearchRefreshTv.setEnabled(false);
			Analytics.getInstance().event("btncli"
					, "type:change"
					, "refer:" + getRefer());
			mGuessKeyViewCount = mGuessKeyViewCount + mGuessSearchContainer.getViewCount();
			new LoadHotKeyTask(false).start();
		}
	}

	/**
	 * 监听搜索建议点击
     */
	private AdapterView.OnItemClickListener tipOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter that matches mSearchType; a null item is ignored.
			if (mSearchType == VIDEO_SEARCH_TYPE) {
				SearchHistory hi = mTitleView.mSearchAdapter.getItem(position);
				if (hi != null)
					handlerSearch(hi.keyword, SEARCH_TYPE_AUTO_TIP);
			} else {
				SearchTopicHistory hi = mTitleView.mSearchTopicAdapter.getItem(position);
				if (hi != null)
					handlerSearch(hi.keyword, SEARCH_TYPE_AUTO_TIP);
			}
		}
	};

	/**
	 * 执行搜索
     */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// This returns true for every action, even with an empty box, so the editor's default
			// action handling never runs.
			String keyword = mTitleView.mKeywordEdit.getText().toString();
			if (!StringUtil.isNull(keyword)) {
				handlerSearch(keyword, SEARCH_TYPE_INPUT);
			}
			return true;
		}
	};

	@Override
	public void onBackPressed() {
		// The first back press closes an open suggestion list; a back press with the list closed
		// finishes the screen.
		handlerBack();
	}

	/**
	 * 隐藏搜索建议列表
	 */
	public void hideHistoryView() {
		if (this.mTitleView.mListArea.getVisibility() == View.VISIBLE) {
			mTitleView.mListArea.setVisibility(View.GONE);
		}
	}

	private void handlerBack() {
		if (this.mTitleView.mListArea.getVisibility() == View.VISIBLE) {
			mTitleView.mListArea.setVisibility(View.GONE);
		} else {
		    finish();
		}
	}

	@Override
    public void finish() {
		// Every exit reports RESULT_OK with the topic flag, and the soft keyboard is hidden before
		// the window closes.
		Intent intent = new Intent();
		intent.putExtra("extra_topic_change_like", mTopicChanged);
		setResult(RESULT_OK, intent);
		ShortcutsUtil.hideSoftInput(SearchActivity.this, mTitleView.mKeywordEdit);
	    super.finish();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 声音搜索
				case 1:
					// This reads the speech recognizer's results list and searches its first
					// entry.
					ArrayList<String> matches = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
					String keyword = matches.get(0);
					handlerSearch(keyword, SEARCH_TYPE_VIOCE);
					break;
				// When the intent is null the method returns here, so super.onActivityResult is
				// not called for this case.
				case 107:
					if (intent != null) {
						mTopicChanged = intent.getBooleanExtra("extra_topic_change_like", false);
					}else {
						return;
					}
					break;
				default:
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The request fetches one page of guess keywords. preDis tells the onCreate preload (true)
	 * from a refresh tap (false).
	 */
	private class LoadHotKeyTask extends StringRequestWrapper {
		/**
		 * true: 进入页面预请求 false: 点击刷新按钮请求
		 */
		private boolean preDis;
		public LoadHotKeyTask(boolean preDis) {
			this.preDis = preDis;
		}

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			// The preload, or any request made after the cache failed to parse, starts at 0. A
			// refresh starts at the accumulated chip count and asks for 15 items.
			if (mHotSearchContent != null && !preDis) {
				pb.append( "start", mGuessKeyViewCount);
			} else {
				pb.append( "start", 0);
			}
			pb.append("size","15");
			String api = WaquAPI.getInstance().SEARCH_HOT_KEYS;
			if(mSourceRefer.equals("pcm")){
				api = WaquAPI.getInstance().SEARCH_SOURCE_KEYS;
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),api);
		}

		@Override
		protected void onAuthFailure(int status) {
			// Only refresh requests disable the button, so only they enable it again here and in
			// the other callbacks.
			if(!preDis){
				mHotSearchRefreshTv.setEnabled(true);
			}
		}

		@Override
		protected void onError(int status, VolleyError error) {
			if(!preDis){
				mHotSearchRefreshTv.setEnabled(true);
			}
		}

		@Override
		protected void onSuccess(String response) {
			// The raw response replaces the cache and is redrawn through setHotKeysView(false). An
			// empty response leaves the cache and the chips unchanged.
			if (StringUtil.isNotNull(response)) {
				PrefsUtil.saveCommonStringPrefs("flag_hot_keys", response);
				setHotKeysView(false);
			}
			if(!preDis){
				mHotSearchRefreshTv.setEnabled(true);
			}
		}
	}
}
