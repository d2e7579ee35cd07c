/*
 * Shows search results for one tab, picked by an int kept in the fragment arguments. The tab
 * number sets the refer string, the search type and the endpoint of a paged GET request, which
 * also carries the activity's keyword and sort order. A LoadDataTask with request type 1 starts a
 * new search from position 0 and replaces the list. Type 2 continues from the previous response's
 * last_pos and appends to the list. The first load runs only once, either when the view is created
 * while already visible or later from setUserVisibleHint, and the isSetVisibleHintLoaded flag
 * keeps that load from repeating.
 */
package com.belvilor.android.vertical_streetdance.search.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.SearchRecommonKeyView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

/**
 * 搜索首页Fragment
 *
 */
public class SearchHomeFragment extends SearchBaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Stores the tab under "searchTab", the key onCreate reads back, so instances should come from
     * here; a fragment built without these arguments gets null from getArguments() and onCreate
     * then throws.
     */
    public static SearchHomeFragment getInstance(int type) {
        SearchHomeFragment fragment = new SearchHomeFragment();
        Bundle bundle = new Bundle(1);
        bundle.putInt("searchTab", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchTab = getArguments().getInt("searchTab");
    }

    @Override
    public void onFragmentResume(long rseq) {
        super.onFragmentResume(rseq);
        refreshData();
        // When mActivity is null the source part is sent as "source:" with nothing after it.
        Analytics.getInstance().onPageStart("refer:" + getSearchRefer(), "source:" + (mActivity == null ? "" : mActivity.mSourceRefer), "rseq:" + rseq);
    }

    public void onFragmentStart(String refer, String sourceRefer, long rseq) {
        super.onFragmentStart(refer, rseq);
        Analytics.getInstance().onPageStart("refer:" + refer, "source:" + sourceRefer, "rseq:" + rseq);
    }

    @Override
    public String getSearchRefer(){
        // Tab numbers outside 0 to 6 fall back to "psresult_v", the same value tab 1 gets; for
        // example tab 5 yields "psresult_snap".
        return mSearchTab == 1 ? "psresult_v" : (mSearchTab == 6 ? "psresult_material" :
                (mSearchTab == 5 ? "psresult_snap" : (mSearchTab == 4 ? "psresult_p" :
                        (mSearchTab == 0 ? "psresult_all" : (mSearchTab == 2 ? "psresult_pl" :
                                (mSearchTab == 3 ? "psresult_article" : "psresult_v"))))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation, so initView and setListeners run only once
        // per fragment instance.
        if (mRootView == null) {
            initView(inflater);
            setListeners();
        }
        // A View can have only one parent, so the cached root is detached from its old container
        // before it is returned for the new one.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // If the fragment is already visible when its view is built, the first search starts here
        // instead of in setUserVisibleHint.
        if (getUserVisibleHint()) {
            requestData(1);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() requires an attached, shown view, and the flag limits this to the first time
        // the fragment becomes visible; later visibility changes do not reload.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            requestData(1);
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void initView(LayoutInflater inflater) {

        mRootView = inflater.inflate(R.layout.layer_search_result_video, null);

        mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (QuickReturnListView)mRootView.findViewById(R.id.v_search_list);
        mSearchKeyView = (SearchRecommonKeyView) mRootView.findViewById(R.id.search_key_view);
        mAdapter = new HomeAdapter(mActivity, getSearchRefer(), this);
        mAdapter.setReferCid(getSearchRefer());
        mListView.setShowHeader();
        mListView.setAdapter(mAdapter);
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
    }

    private void setListeners() {
        mListView.setOnPullDownListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        mSearchKeyView.setOnRecommonKeyClickListener(this);
    }

    @Override
    public void requestData(int requestType) {
        // The task's callbacks touch the list, adapter and activity, so no request starts before
        // the view exists or once the activity is finishing.
        if (mRootView != null && mActivity != null && !mActivity.isFinishing()) {
            new LoadDataTask(requestType).start(CardContent.class);
        }
    }

    private final class LoadDataTask extends GsonRequestWrapper<CardContent> {

        private int mRequestType = 2;

        public LoadDataTask(int requestType) {
            this.mRequestType = requestType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", 20);
            builder.append("q", mActivity.getKeyWord());
            builder.append("order", mActivity.getOrderType());
            builder.append("type", getSearchType());
            builder.append("highlight", "1");
            // Type 1 always starts at 0; type 2 resumes at the last response's last_pos, and if
            // that response is null (for example after onError) no start parameter is sent at all.
            if (mRequestType == 1) {
                builder.append("start", 0);
            } else if (mRequestType == 2
                        && mSearchContent != null) {
                builder.append("start", mSearchContent.last_pos);
            }
            // 若为“全部”接口变了
            String api = WaquAPI.getInstance().SEARCH_OLD_VIDEOS;
            // Tab 0 also asks for users via withUser=1; tabs 5 and 6 use SEARCH_VIDEOS; every
            // other tab keeps SEARCH_OLD_VIDEOS.
            if (mSearchTab == 0) {
                builder.append("withUser", "1");
                api = WaquAPI.getInstance().SEARCH_PL_VIDEO_HOME;
            } else if (mSearchTab == 5 || mSearchTab == 6) {
                api = WaquAPI.getInstance().SEARCH_VIDEOS;
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), api);
        }

        @Override
        protected void onError(int code, VolleyError error) {
            // Clearing the content means a following load-more request is sent without a start
            // position.
            mSearchContent = null;
            isNewSearch = false;
            mListView.setHideFooter();
            mListView.loadMoreComplete();
            // Only a failed new search empties the list and shows a status; a failed load-more
            // keeps the items already shown.
            if (mRequestType == 1) {
                mAdapter.clean();
                mListView.refreshComplete();
                mAdapter.notifyDataSetChanged();
                mLoadStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ?
                        LoadStatusView.Status.STATUS_NET_ERROR :
                        LoadStatusView.Status.STATUS_EMPTY, getSearchRefer());
                mLoadStatusView.cancleStatusViewOnclick();
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
        }

        @Override
        protected void onSuccess(CardContent content) {
            mSearchContent = content;
            isNewSearch = false;
            // A new search replaces the old results, so the adapter is cleared before this page is
            // added.
            if (mRequestType == 1) {
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getSearchRefer());
                mListView.refreshComplete();
                mAdapter.clean();
                mAdapter.notifyDataSetChanged();
            }
            mListView.loadMoreComplete();
            // The result event is sent only for new searches, not for later pages.
            if (mSearchContent != null && 1 == mRequestType) {
                sendSearchResultEvent();
            }
            // 保存推荐话题
            if (mSearchContent != null && !CommonUtil.isEmpty(mSearchContent.topics)) {
                Keeper.saveTopic(mSearchContent.topics, false);
            }
            if (mSearchContent != null
                    && !CommonUtil.isEmpty(mSearchContent.cards)) {
                // 隐藏推荐关键词
                mSearchKeyView.setVisibility(View.GONE);
                mAdapter.setQuery(mActivity.getKeyWord());
                if (1 == mRequestType) {
                    // On a new search the ad map is emptied, so the size passed to the ad helper
                    // is 0; on later pages its current size is passed, which lets ad placement
                    // carry on across pages. Tab 4 (user results) never gets ad cards.
                    mBaiduAdMap.clear();
                    if (mSearchTab == 4){
                        mAdapter.setList(mSearchContent.cards);
                    }else {
                        mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mSearchContent.cards, true, mAdapter, mBaiduAdMap.size(), mSearchContent.flowPage));
                    }
                } else {
                    if (mSearchTab == 4){
                        mAdapter.addAll(mSearchContent.cards);
                    }else {
                        mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mSearchContent.cards, false, mAdapter, mBaiduAdMap.size(), mSearchContent.flowPage));
                    }

                }
                mAdapter.notifyDataSetChanged();
                // The load-more footer appears only if the server returned a last_pos other than
                // -1 and the adapter holds at least one page of 20 items; for example a first page
                // of 12 cards hides the footer even when last_pos is valid. The count includes any
                // ad cards mixed in.
                if (mSearchContent.last_pos != -1 && mAdapter.getCount() >= 20) {
                    mListView.setShowFooter();
                } else {
                    mListView.setHideFooter();
                }
            } else {
                // When a new search returns no cards, the status shows either the network error or
                // the empty state, and only the empty state gets a tip; an empty load-more page
                // just hides the footer.
                if (mRequestType == 1) {
                    mLoadStatusView.setStatus(!NetworkUtil.isConnected(mActivity) ?
                            LoadStatusView.Status.STATUS_NET_ERROR :
                            LoadStatusView.Status.STATUS_EMPTY, getSearchRefer());
                    setEmptyTip();
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected void onPreExecute() {
            // Before a new search, the old results and footer are removed and the loading status
            // shown, so stale cards are not visible while the request runs; load-more requests
            // leave the screen unchanged.
            if (mRequestType == 1) {
                sendSearchEvent();
                mListView.setHideFooter();
                mAdapter.clean();
                mAdapter.notifyDataSetChanged();
                mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getSearchRefer());
                mActivity.setTopicExpend(false);
                mSearchKeyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 获取搜索结果的类型
     * @return user,short_video,all,qz,material_video,article,video
     */
    private String getSearchType() {
        // Any tab outside 0 and 2 to 6, tab 1 included, searches type "video".
        return mSearchTab == 4 ? "user" :
                (mSearchTab == 5 ? "short_video" :
                        (mSearchTab == 0 ? "all" : (mSearchTab == 2 ? "qz" :
                                (mSearchTab == 6 ? "material_video":(mSearchTab == 3 ? "article" : "video")))));
    }

    private void setEmptyTip(){
        // The user tab shows the default empty status without a feedback tip.
        if(mSearchTab == 4){
           return;
        }
        // The tip is set only for the empty state, not for a network error; the keyword and a
        // tab-specific content word fill the format string, with "内容" for tab 0 and any other tab.
        if(mActivity != null && mLoadStatusView != null && mLoadStatusView.mLoadStatus == LoadStatusView.Status.STATUS_EMPTY) {
           if(mSearchTab == 5) {   // 快拍
                mLoadStatusView.setLoadStatusTv(String.format(mActivity.getString(R.string.has_no_search_result_feedback), mActivity.getKeyWord(), "剪辑"), "提交");
            }
           else if(mSearchTab == 3){  //文章
               mLoadStatusView.setLoadStatusTv(String.format(mActivity.getString(R.string.has_no_search_result_feedback), mActivity.getKeyWord(), "文章"), "提交");
           }
            else if(mSearchTab == 2){  //趣单
                mLoadStatusView.setLoadStatusTv(String.format(mActivity.getString(R.string.has_no_search_result_feedback), mActivity.getKeyWord(), "趣单"), "提交");
            }
            else if(1 == mSearchTab){  //视频
                mLoadStatusView.setLoadStatusTv(String.format(mActivity.getString(R.string.has_no_search_result_feedback), mActivity.getKeyWord(), "视频"), "提交");
            }else {
               mLoadStatusView.setLoadStatusTv(String.format(mActivity.getString(R.string.has_no_search_result_feedback), mActivity.getKeyWord(), "内容"), "提交");
            }
            // Correction words from the last response, when present, are passed to
            // loadRecommonKey.
            if(mSearchContent != null && !CommonUtil.isEmpty(mSearchContent.corrects)){
                loadRecommonKey(mSearchContent.corrects);
            }
        }
    }

    @Override
    public void onError() {
        // Retrying from the error view starts a fresh type 1 search from position 0.
        requestData(1);
    }

    @Override
    public void onEmptyError() {
        super.onEmptyError();
    }
}
