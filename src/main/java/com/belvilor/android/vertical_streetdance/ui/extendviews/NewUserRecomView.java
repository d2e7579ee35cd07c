/*
 * Shows a search landing layer inside UserRecommendActivity: stored search history, "guess" hot
 * keys, recommended topics and a paged list of recommended queries. Two inner request tasks feed
 * it. LoadGuessKeyTask stores the raw hot-key JSON in common prefs under "flag_hot_keys", and
 * setHotKeysView rebuilds the chips from that stored copy. LoadDataTask keeps its parsed response
 * in mContent, whose last_pos sets the offset of the next page. The host drives loading through
 * onResume and initData, while the LoadStatusView overlay switches between completion, loading and
 * net-error states depending on connectivity and on which chip areas are visible.
 */
package com.belvilor.android.vertical_streetdance.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.HotSearchContent;
import com.belvilor.android.vertical_streetdance.content.NewUserRecomContent;
import com.belvilor.android.vertical_streetdance.search.adapter.SearchRecomAdapter;
import com.belvilor.android.vertical_streetdance.search.ui.SearchActivity;
import com.belvilor.android.vertical_streetdance.search.ui.SearchResultActivity;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import com.belvilor.android.vertical_streetdance.ui.card.CardRecommTopicsForNewUserView;
import com.belvilor.android.vertical_streetdance.ui.widget.flowlayout.FlowLayout;

import java.util.List;

/**
 * Acts as its own click listener, as the overlay's retry listener and as the adapter's "change
 * category" callback, so every user action ends up in one of the methods below.
 */
public class NewUserRecomView extends RelativeLayout implements View.OnClickListener, LoadStatusView.OnLoadErrorListener, SearchRecomAdapter.OnUpdateCategoryListener {
    private UserRecommendActivity mActivity;
    private TextView mChangeRecomTv, mSearchTipTv;
    private FlowLayout mSearchHistoryContainer;
    private TextView mDelHisBtn;
    private LinearLayout mSearchHistoryArea;
    private ImageView mSearchTipIv;
    private LoadStatusView mLoadStatusView;
    private CardRecommTopicsForNewUserView mRecomTopicView;
    private RelativeLayout mHotKeyRl;
    private FlowLayout mGuessSearchContainer;
    private LinearListView mListView;
    private NewUserRecomContent mContent;
    private SearchRecomAdapter mAdapter;

    public NewUserRecomView(Context context) {
        super(context);
        init();
    }

    public NewUserRecomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewUserRecomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Casts the context to UserRecommendActivity, so the view can only be inflated inside that
     * activity. Otherwise a ClassCastException is thrown here.
     */
    private void init() {
        mActivity = (UserRecommendActivity) getContext();
        LayoutInflater.from(mActivity).inflate(R.layout.layer_new_user_recom, this);
        mChangeRecomTv = (TextView) findViewById(R.id.tv_update_search_content);
        mSearchTipTv = (TextView) findViewById(R.id.tv_search_tip);
        mChangeRecomTv = (TextView) findViewById(R.id.tv_update_search_content);
        mSearchTipIv = (ImageView) findViewById(R.id.iv_search_tip);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.lv_status);
        mRecomTopicView = (CardRecommTopicsForNewUserView) findViewById(R.id.v_recom_topic);
        mSearchHistoryArea = (LinearLayout) findViewById(R.id.v_history_area);
        mDelHisBtn = (TextView) findViewById(R.id.tv_clear_history);
        mSearchHistoryContainer = (FlowLayout) findViewById(R.id.flayout_search_history);
        mSearchHistoryContainer.setMaxLines(3);
        mHotKeyRl = (RelativeLayout) findViewById(R.id.rl_hot_key);
        mGuessSearchContainer = (FlowLayout) findViewById(R.id.flayout_guess_search);
        mGuessSearchContainer.setMaxLines(3);

        mChangeRecomTv.setOnClickListener(this);
        mSearchTipTv.setOnClickListener(this);
        mSearchTipIv.setOnClickListener(this);
        mDelHisBtn.setOnClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);

        mListView = (LinearListView) findViewById(R.id.ll_search_content);
        mListView.setDivider(getResources().getDimensionPixelSize(R.dimen.padding10));
        mListView.setDividerColor(getResources().getColor(R.color.transparent));
        mListView.setOrientation(LinearLayout.VERTICAL);
        // The adapter is created empty and only attached to mListView once LoadDataTask returns
        // queries.
        mAdapter = new SearchRecomAdapter(getContext(), getRefer());
        mAdapter.setOnUpdateCategoryListener(this);
        mLoadStatusView.setStatusBackgroudColor(mActivity.getResources().getColor(R.color.white));
        setSearchHistory();

    }

    /**
     * Resetting the offset to 0 makes the hot-key request start again from the first batch each
     * time the page resumes.
     */
    public void onResume() {
        setSearchHistory();
        mGuessKeyViewCount = 0;
        new LoadGuessKeyTask().start();
        initRecomTopic();
        // When search history is visible, the status overlay is set to STATUS_COMPLETION, as is
        // done whenever content is available to show.
        if (mSearchHistoryArea.getVisibility() == View.VISIBLE) {
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        }
    }

    public void initRecomTopic() {
        mRecomTopicView.initRecomSearchView(getRefer());
        mRecomTopicView.loadRecomTopics();
    }

    /**
     * status=true also shows the cached hot keys and the loading overlay. initCategory=true also
     * requests recommended queries from offset mContent.last_pos.
     */
    public void initData(boolean status, boolean initCategory) {
        // The overlay is first reset to completion, so the branches below only need to override it
        // when something is loading or nothing is shown.
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        // Offline, only cached hot keys and history can be shown. The net-error overlay appears
        // only when both of those areas are hidden.
        if (!NetworkUtil.isConnected(mActivity)) {
            setHotKeysView();
            if (mGuessSearchContainer.getVisibility() == View.GONE && mSearchHistoryArea.getVisibility() == View.GONE) {
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
            }
        } else {
            if (status) {
                setHotKeysView();
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
            }
            // Hot keys are refreshed on every online call, using the current mGuessKeyViewCount as
            // the start offset.
            new LoadGuessKeyTask().start();

            if (initCategory)
                new LoadDataTask().start(NewUserRecomContent.class);
        }
    }

    public void showView() {
        setVisibility(View.VISIBLE);
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:" + mActivity.getReferSeq());
    }

    private String getRefer() {
        return "phome_search";
    }

    /**
     * The adapter is re-attached on each call so the list view rebuilds its rows from the new
     * query list.
     */
    private void setRecomData() {
        if (mContent != null && !CommonUtil.isEmpty(mContent.queries)) {
            mAdapter.setList(mContent.queries);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mChangeRecomTv) {
            Analytics.getInstance().event("btncli", "type:change", "refer:" + getRefer());
            // Advances the hot-key offset by the number of chips now shown. For example, 0 plus 15
            // chips requests start=15, and the next tap requests start=30. Then only the guess
            // keys are refreshed, without the loading overlay or a query reload.
            mGuessKeyViewCount = mGuessSearchContainer.getViewCount() + mGuessKeyViewCount;
            initData(false, false);
        } else if (v == mSearchTipTv) {
            // The current tip text is passed to the search page as its preset keyword.
            String key = mSearchTipTv.getText().toString().trim();
            SearchActivity.invoke(mActivity, key, getRefer());
        } else if (v == mSearchTipIv) {
            // With an empty tip the plain search page opens. Otherwise the search goes straight to
            // results with tag type 15.
            String key = mSearchTipTv.getText().toString().trim();
            if (StringUtil.isNull(key)) {
                SearchActivity.invoke(mActivity, getRefer());
            } else {
                SearchResultActivity.invoke(mActivity, key, getRefer(), 15);
            }
        } else if (v == mDelHisBtn) {
            // After all history is deleted the area is rebuilt, which hides it because the list is
            // now empty.
            DaoManager.getDao(SearchHistoryDao.class).deleteAll();
            setSearchHistory();
        }
    }

    private void setSearchHistory() {
        // At most 15 entries are shown. Old chips are removed first so that repeated calls (init,
        // onResume, clear) do not stack duplicates.
        List<SearchHistory> list = DaoManager.getDao(SearchHistoryDao.class).getLimitHistory(15);
        if (CommonUtil.isEmpty(list)) {
            mSearchHistoryArea.setVisibility(View.GONE);
        } else {
            mSearchHistoryArea.setVisibility(View.VISIBLE);
            mSearchHistoryContainer.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                mSearchHistoryContainer.addView(getSingleHotKeyView(list.get(i).keyword, 1));
            }
        }
    }

    /**
     * tagType is forwarded to SearchResultActivity when the chip is tapped: history chips pass 1
     * and guess chips pass 13.
     */
    private View getSingleHotKeyView(final String hotKey, final int tagType) {
        TextView keyTv = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.include_search_tip_key, null);
        keyTv.setText(hotKey);
        keyTv.setOnClickListener(v -> SearchResultActivity.invoke(mActivity, hotKey, getRefer(), tagType));
        MarginLayoutParams params = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
        int marginVer = getResources().getDimensionPixelSize(R.dimen.padding5);
        params.setMargins(marginVer, marginVer, marginVer, marginVer);
        keyTv.setLayoutParams(params);
        return keyTv;
    }

    @Override
    public void onError() {
        // Retrying from the overlay reloads both the guess keys and the recommended queries,
        // without showing the loading state again.
        initData(false, true);
    }

    @Override
    public void onEmptyError() {
        initData(false, true);
    }

    /**
     * Request failures only clear the overlay, leaving whatever cached chips or earlier queries
     * are already on screen.
     */
    private void loadDataerror() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
    }

    /**
     * Start offset for hot-key requests. It is reset to 0 in onResume and grown by the change
     * button.
     */
    private int mGuessKeyViewCount;

    /**
     * Renders from the prefs copy rather than from a response, so the same code serves both
     * offline starts and fresh results. Any parse or view exception is logged, and the views stay
     * as they were.
     */
    private void setHotKeysView() {
        try {
            String hotKeysStr = PrefsUtil.getCommonStringPrefs("flag_hot_keys", "");
            if (StringUtil.isNotNull(hotKeysStr)) {
                HotSearchContent hotSearchContent = JsonUtil.fromJson(hotKeysStr, HotSearchContent.class);
                if (hotSearchContent != null && hotSearchContent.guessSearch != null && !CommonUtil.isEmpty(hotSearchContent.guessSearch.results)) {
                    mHotKeyRl.setVisibility(View.VISIBLE);
                    mGuessSearchContainer.setVisibility(View.VISIBLE);
                    mGuessSearchContainer.removeAllViews();
                    // Having hot keys to show counts as completed content, which clears any
                    // loading overlay.
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
                    for (int i = 0; i < hotSearchContent.guessSearch.results.size(); i++) {
                        mGuessSearchContainer.addView(getSingleHotKeyView(hotSearchContent.guessSearch.results.get(i), 13));
                    }
                } else {
                    mHotKeyRl.setVisibility(View.GONE);
                }
            } else {
                mHotKeyRl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * An empty response leaves the previous cached keys in place. Auth and network failures are
     * ignored, so the last cached batch stays visible.
     */
    private class LoadGuessKeyTask extends StringRequestWrapper {

        @Override
        protected void onSuccess(String result) {
            if (StringUtil.isNotNull(result)) {
                PrefsUtil.saveCommonStringPrefs("flag_hot_keys", result);
                setHotKeysView();
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder param = new ParamBuilder();
            // The offset is read when the URL is built, so it reflects the value set just before
            // start() was called.
            param.append("start", mGuessKeyViewCount);
            param.append("size", "15");
            return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().SEARCH_HOT_KEYS);
        }

        @Override
        protected void onAuthFailure(int errorNo) {

        }

        @Override
        protected void onError(int errorNo, VolleyError error) {

        }
    }

    @Override
    public void updateCategory() {
        Analytics.getInstance().event("btncli", "type:change_kw");
        new LoadDataTask().start(NewUserRecomContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<NewUserRecomContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder param = new ParamBuilder();
            // The first request starts at 0. Later ones continue from the server-reported
            // last_pos: last_pos 20 gives start=20&size=20.
            if (mContent != null) {
                param.append("start", mContent.last_pos);
            } else {
                param.append("start", 0);
            }
            param.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(param.getParamList(), WaquAPI.getInstance().RECOM_SEARCH_URL);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            loadDataerror();
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            loadDataerror();
        }

        @Override
        protected void onSuccess(NewUserRecomContent res) {
            // The overlay is cleared before the response is checked, so a null result does not
            // leave the loading state stuck.
            mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            // mContent is replaced even by a null response, which sends the next request back to
            // offset 0.
            mContent = res;
            if (mContent != null) {
                // The tip text is only replaced when the server sends one, so the earlier tip
                // stays otherwise.
                if (!StringUtil.isNull(mContent.tip)) {
                    mSearchTipTv.setText(mContent.tip);
                }
                if (!CommonUtil.isEmpty(mContent.queries)) {
                    setRecomData();
                }
            }
        }
    }
}
