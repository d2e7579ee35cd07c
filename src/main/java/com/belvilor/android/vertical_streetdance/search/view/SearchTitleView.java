/*
 * A search bar view that inflates its layout and watches the keyword field. On each edit it shows
 * stored history entries matching the keyword, then requests server suggestions and merges them in
 * after those entries. setSearchType must run before any text is typed, because it picks the DAO
 * and adapter (video history or topic history) that the text watcher, getHistory and SearchTipTask
 * all use. mInvokeListener lets setKeyword fill the field without a lookup. mShowSearchResult
 * decides whether the list area stays visible once suggestions arrive.
 */
package com.belvilor.android.vertical_streetdance.search.view;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.dao.SearchTopicHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.SearchTopicHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;
import com.belvilor.android.vertical_streetdance.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchTitleView extends LinearLayout implements View.OnClickListener {

	/**
	 * Label and colour switch in afterTextChanged depending on whether the keyword field holds any
	 * text.
	 */
	public TextView mSearchActionTv;

	public EditText mKeywordEdit;

	public ListView mSearchTipListView;

	public ViewGroup mListArea;

	private ImageButton mDeleteImg;

	//when false, the next text change skips the history lookup
	private boolean mInvokeListener = true;

	/**
	 * Set to false in init when no installed activity can handle the speech-recognition intent;
	 * nothing in this class sets it back to true.
	 */
	public boolean mVoiceSearchAvailable = true;

	/**
	 * Only VIDEO_SEARCH_TYPE selects the video branch; every other value takes the topic branch in
	 * initAdapter, getHistory and onSuccess.
	 */
	private int mSearchType;

	public View mDividerView;

	public SearchAdapter mSearchAdapter;

	public SearchHistoryDao mSearchHistoryDao;

	public SearchTopicAdapter mSearchTopicAdapter;

	public SearchTopicHistoryDao mSearchTopicHistoryDao;

	/**
	 * Created lazily on the first non-empty keyword and then reused; each start sends a request
	 * for whatever key was set last.
	 */
	private SearchTipTask mSearchTipTask;

	//when false, mListArea stays hidden after the search tips arrive
	private boolean mShowSearchResult = true;

	/**
	 * When equal to "pcm", generalUrl uses SEARCH_SOURCE_TIPS instead of SEARCH_TIPS.
	 */
	private String mSourceRefer;

	private View blankView;

	public SearchTitleView(Context context) {
		super(context);
		init();
	}

	public SearchTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Replaces the DAO and adapter for the new type, so calling it again drops the list currently
	 * shown.
	 */
	public void setSearchType(int type){
		mSearchType=type;
		initAdapter();
	}

	private TextWatcher mTextWatcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs after every edit, including programmatic setText calls from setKeyword and the
			// clear button.
			int length=editable.length();
			String keyword = null;
			if(length > 0){
				mDeleteImg.setVisibility(View.VISIBLE);
				mSearchActionTv.setText("搜索");
				mSearchActionTv.setTextColor(getResources().getColor(R.color.blue_normal));
			}else{
				mDeleteImg.setVisibility(View.GONE);
				mSearchActionTv.setText("取消");
				mSearchActionTv.setTextColor(getResources().getColor(R.color.text_color_third_main));
			}
			keyword = editable.toString(); 
			// The flag suppresses one lookup only: setKeyword("abc") sets it false, its setText
			// fires this once, the lookup is skipped, and the flag returns to true for the next
			// edit.
			if(mInvokeListener){
				getHistory(keyword);
			}else{
				mInvokeListener = true;
			}
		}
	};

	private void initAdapter(){
		if(mSearchType==SearchActivity.VIDEO_SEARCH_TYPE){//视频搜索
			//SearchHistory
			mSearchHistoryDao = DaoManager.getDao(SearchHistoryDao.class);
			mSearchAdapter = new SearchAdapter(getContext());
			mSearchTipListView.setAdapter(mSearchAdapter);		
		}else{//话题搜索
			//SearchTopicHistory
			mSearchTopicHistoryDao = DaoManager.getDao(SearchTopicHistoryDao.class);
			mSearchTopicAdapter = new SearchTopicAdapter(getContext());
			mSearchTipListView.setAdapter(mSearchTopicAdapter);

		}
	}

	/**
	 * Inflates the layout into this LinearLayout itself, so findViewById below searches the
	 * included children.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.include_search_title_view, this);
		this.requestFocus();
		blankView = findViewById(R.id.blankview);
		// The placeholder is sized to the status bar height, but both SDK branches hide it.
		LayoutParams params = (LayoutParams) blankView.getLayoutParams();
		params.height = StatusBarUtil.getStatusBarHeight(getContext());
		if(SdkLevelUtil.isKitKatOrLater()){
			blankView.setVisibility(View.GONE);
		}else{
			blankView.setVisibility(View.GONE);
		}
		mDividerView = findViewById(R.id.v_divider);
		mSearchActionTv = (TextView) findViewById(R.id.tv_search_action);
		mKeywordEdit = (EditText) findViewById(R.id.et_search_keyword);
		mSearchTipListView = (ListView) findViewById(R.id.lv_search_tips);
		mListArea = (ViewGroup) findViewById(R.id.v_list_area);
		mDeleteImg=(ImageButton)findViewById(R.id.img_clear);
		// Delayed by 500 ms so focus and the cursor are requested after the view has been attached
		// and laid out.
		mKeywordEdit.postDelayed(new Runnable() {
			@Override
			public void run() {
				mKeywordEdit.requestFocus();
				mKeywordEdit.setCursorVisible(true);
			}
		}, 500);

		mKeywordEdit.addTextChangedListener(mTextWatcher);
		mDeleteImg.setOnClickListener(this);

		// Checks once whether any activity resolves the speech intent; callers can read
		// mVoiceSearchAvailable to decide whether to offer voice input.
		Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		if (recognize.resolveActivity(getContext().getPackageManager()) == null) {
			mVoiceSearchAvailable = false;
		}
	}

	public void hideDivider(){
		mDividerView.setVisibility(View.GONE);
	}

	/**
	 * 关键词为空：清空列表并隐藏；
	 * 关键词不为空：显示匹配的本地历史，并请求搜索提示
	 */
	private void getHistory(String str){
		// The matching local entries from like(str) replace the adapter's list; server suggestions
		// are appended to that same list later in onSuccess.
		if(mSearchType==SearchActivity.VIDEO_SEARCH_TYPE){//视频搜索
			if (TextUtils.isEmpty(str)) {
				mSearchAdapter.clean();
				mSearchAdapter.notifyDataSetChanged();
				mListArea.setVisibility(View.GONE);
			} else  {
				List<SearchHistory> result = mSearchHistoryDao.like(str);
				mSearchAdapter.setList(result);
				mSearchAdapter.notifyDataSetChanged();
			}
		}else{//话题搜索
			if (TextUtils.isEmpty(str)) {
				mSearchTopicAdapter.clean();
				mSearchTopicAdapter.notifyDataSetChanged();
				mListArea.setVisibility(View.GONE);
			} else  {
				List<SearchTopicHistory> result = mSearchTopicHistoryDao.like(str);
				mSearchTopicAdapter.setList(result);
				mSearchTopicAdapter.notifyDataSetChanged();
			}
		}
		// An empty key only hides the list. A non-empty key re-enables mShowSearchResult, so an
		// earlier setShowSearchResult(false) suppresses the list only until the next typed lookup.
		if(StringUtil.isNull(str)){
			mListArea.setVisibility(View.GONE);
		}else{
			if (mSearchTipTask == null) {
				mSearchTipTask = new SearchTipTask();
			}
			mShowSearchResult = true;
			mSearchTipTask.setKey(str);
			mSearchTipTask.start();
		}
	}

	/**
	 * Clearing the flag first keeps the setText below from querying history or requesting
	 * suggestions.
	 */
	public void setKeyword(String key) {
		mInvokeListener = false;
		mKeywordEdit.setText(key);
		// Moves the cursor to the end, e.g. "hiphop" gives selection 6; a null key gives 0.
		mKeywordEdit.setSelection(key != null ? key.length() : 0);
		mKeywordEdit.requestFocus();
	}

	/**
	 * 设置是否显示搜索提示列表，为false时提示列表保持隐藏
	 * @param showSearchResult
	 */
	public void setShowSearchResult(boolean showSearchResult) {
		mShowSearchResult = showSearchResult;
	}

	@Override
	public void onClick(View v) {
		// setText("") runs the watcher with an empty string, which clears the adapter and hides
		// the list. The keyboard is then forced open 100 ms later, after focus returns to the
		// field.
		if(v==mDeleteImg){
			mKeywordEdit.setText("");
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mKeywordEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.showSoftInput(mKeywordEdit, InputMethodManager.SHOW_FORCED);
				}
			}, 100);
		}
	}

	/**
	 * Rows show only the stored keyword; the per-row delete button is always hidden.
	 */
	public class SearchAdapter extends AbsListAdapter<SearchHistory> {

		public SearchAdapter(Context context) {
			super(context);

		}

		@Override
		public SearchHistory getItem(int position) {

			// Returns null for an empty list, which getView guards against before setting the
			// title.
			return CommonUtil.isEmpty(mList) ? null : mList.get(position);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing the recycled view v.
			View rootView = mInflater.inflate(R.layout.list_item_search_history, null);
			TextView titleTv = (TextView) rootView.findViewById(R.id.tv_history_keyword);
			View removeBtn = rootView.findViewById(R.id.img_delete);
			removeBtn.setVisibility(View.GONE);
			SearchHistory his = getItem(position);
			if (his != null) {
				titleTv.setText(his.keyword);
			}
			return rootView;
		}
	}

	public class SearchTopicAdapter extends AbsListAdapter<SearchTopicHistory> {

		public SearchTopicAdapter(Context context) {
			super(context);

		}

		@Override
		public SearchTopicHistory getItem(int position) {

			// Same empty-list guard as SearchAdapter.getItem, for topic entries.
			return CommonUtil.isEmpty(mList) ? null : mList.get(position);
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Uses the same row layout as SearchAdapter, so topic and video rows look identical.
			View rootView = mInflater.inflate(R.layout.list_item_search_history, null);
			TextView titleTv = (TextView) rootView.findViewById(R.id.tv_history_keyword);
			View removeBtn = rootView.findViewById(R.id.img_delete);
			removeBtn.setVisibility(View.GONE);

			SearchTopicHistory his = getItem(position);
			if (his != null) {
				titleTv.setText(his.keyword);
			}

			return rootView;
		}
	}

	/**
	 * Volley-backed request for keyword suggestions, wrapped by StringRequestWrapper; its
	 * callbacks write straight into the outer adapters and list area.
	 */
	private class SearchTipTask extends StringRequestWrapper {
		private String key;

		public void setKey(String key){
			this.key = key;
		}

		/**
		 * A null input returns null, which addTopicResults treats as nothing to add.
		 */
		private List<SearchTopicHistory> toSearchTopicHistories(List<String> list) {
			List<SearchTopicHistory> obj = null;
			if (list == null) {
				return null;
			} else {
				obj = new ArrayList<SearchTopicHistory>();
				for (String str : list) {
					obj.add(new SearchTopicHistory(str));
				}
			}

			return obj;
		}

		/**
		 * Mutates both lists. For each existing entry, the first suggestion with the same keyword
		 * is removed from newResults, and the remainder is appended to results. Example: results
		 * [a, b] and new [b, c] give [a, b, c]. Here results is the adapter's own list, so the
		 * merge edits the displayed data in place.
		 */
		private void addTopicResults(List<SearchTopicHistory> results, List<SearchTopicHistory> newResults){
			if (results == null || newResults == null)
				return;
			boolean needDelete = false;
			for (int i = 0; i < results.size(); i++) {
				SearchTopicHistory outObj = results.get(i);
				needDelete = false;
				for (int j = 0; j < newResults.size(); j++) {
					SearchTopicHistory innerObj = newResults.get(j);
					if (innerObj.keyword.equals(outObj.keyword)) {
						needDelete = true;
					}
					if (needDelete) {
						newResults.remove(j);
						needDelete = false;
						break;
					}
				}
			}
			results.addAll(newResults);
		}

		/**
		 * Wraps each suggestion string in a SearchHistory; a null list yields null.
		 */
		private List<SearchHistory> toSearchHistories(List<String> list) {
			List<SearchHistory> obj = null;
			if (list == null) {
				return null;
			} else {
				obj = new ArrayList<SearchHistory>();
				for (String str : list) {
					obj.add(new SearchHistory(str));
				}
			}

			return obj;
		}

		/**
		 * Same merge as addTopicResults for video history: matched duplicates leave newResults,
		 * and the rest are appended to the adapter's list.
		 */
		private void addResults(List<SearchHistory> results, List<SearchHistory> newResults){
			if (results == null || newResults == null)
				return;
			boolean needDelete = false;
			for (int i = 0; i < results.size(); i++) {
				SearchHistory outObj = results.get(i);
				needDelete = false;
				for (int j = 0; j < newResults.size(); j++) {
					SearchHistory innerObj = newResults.get(j);
					if (innerObj.keyword.equals(outObj.keyword)) {
						needDelete = true;
					}
					if (needDelete) {
						newResults.remove(j);
						needDelete = false;
						break;
					}
				}
			}
			results.addAll(newResults);
		}

		@Override
		protected String generalUrl() {
			if(!TextUtils.isEmpty(key)) {
				ParamBuilder pb = new ParamBuilder();
				pb.append("q",key);
				pb.append("size", 10);

				String url_api= WaquAPI.getInstance().SEARCH_TIPS;
				if (StringUtil.isNotNull(mSourceRefer) && mSourceRefer.equals("pcm")) {
					url_api=WaquAPI.getInstance().SEARCH_SOURCE_TIPS;
				}
				return WaquAPI.getInstance().parseGetUrl(
						pb.getParamList(), url_api);
			}
			return "";
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			// Any request failure hides the list area, even when local history matches are loaded.
			mListArea.setVisibility(View.GONE);
		}

		@Override
		protected void onAuthFailure(int status) {

		}

		@Override
		protected void onSuccess(String response) {
			@SuppressWarnings("serial")
			Map<String, List<String>> map = (Map<String, List<String>>) JsonUtil
			.fromJson(response,
					new TypeToken<Map<String, List<String>>>() {
			}.getType());
			List<SearchHistory> results = null;
			List<SearchTopicHistory> topicResults = null;
			if (map != null) {
				if(mSearchType==SearchActivity.VIDEO_SEARCH_TYPE){
					results = toSearchHistories(map.get("suggestion"));	
					addResults(mSearchAdapter.getList(), results);
					mSearchAdapter.notifyDataSetChanged();
				}else{
					topicResults = toSearchTopicHistories(map.get("suggestion"));	
					addTopicResults(mSearchTopicAdapter.getList(), topicResults);
					mSearchTopicAdapter.notifyDataSetChanged();
				}
			}
			// Shown first, then hidden if setShowSearchResult(false) was called or the merged list
			// is empty. For example, no local matches plus a missing "suggestion" key leaves the
			// list empty, so the area is hidden.
			mListArea.setVisibility(View.VISIBLE);
			if (!mShowSearchResult) {
				mListArea.setVisibility(View.GONE);
			}else{
				if(mSearchType==SearchActivity.VIDEO_SEARCH_TYPE){
					if(CommonUtil.isEmpty(mSearchAdapter.getList())){
						mListArea.setVisibility(View.GONE);
					}					
				}else if(CommonUtil.isEmpty(mSearchTopicAdapter.getList())){
					mListArea.setVisibility(View.GONE);
				}
			}			
		}
	}

	/**
	 * Read each time generalUrl builds a request, so a change takes effect on the next lookup.
	 */
	public void setSourceRefer(String sourceRefer) {
		mSourceRefer = sourceRefer;
	}

}
