/*
 * Lists cards from the favourite-playlist page endpoint in a ScrollOverListView with pull-down
 * refresh and a load-more footer, hosted by UserRecommendActivity. As in the topic fragment, the
 * root view is built once, and the first page loads on visible creation or on the first visible
 * hint after the view exists, guarded by isSetVisibleHintLoaded. requestLoadData starts a
 * LoadDataTask of type 1, which replaces the list from position 0, or type 2, which appends from
 * mContent.last_pos. Pages are 20 items. The footer is hidden when the end is reached or when
 * fewer than 20 items are listed.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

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
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.UserRecommendActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public class UserAttentionPlFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener,ScrollOverListView.OnPullDownListener{
    private UserRecommendActivity mActivity;
    private LoadStatusView mStatusView;
    private HomeAdapter mAdapter;
    private ScrollOverListView mListView;
    private CardContent mContent;
    public long mRseq;

    /**
     * rseq is stored in the arguments and read in onCreate; onFragmentResume(refer, info, rseq)
     * later overwrites it.
     */
    public static UserAttentionPlFragment getInstance(long rseq) {
        UserAttentionPlFragment fragment = new UserAttentionPlFragment();
        //添加参数
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", rseq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // mActivity is set before super.onAttach. The cast ties the fragment to
        // UserRecommendActivity, whose initSearchSuggest is called on first-page loads.
        mActivity = (UserRecommendActivity)activity;
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
    }

    public String getFragmentRefer() {
        return "plike_qu";
    }
    /**
     * Records the page start with the caller's refer, info and rseq, then runs the base resume
     * handling.
     */
    public void onFragmentResume(String refer,String info,long rseq) {
        mRseq = rseq;
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(),
                "info:" + info,
                "ptype:" + refer,
                "rseq:" + rseq);
        onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView == null){
            initView();
        }
        ViewGroup pView = (ViewGroup) mRootView.getParent();
        if (pView != null) {
            pView.removeView(mRootView);
        }
        if (getUserVisibleHint()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the view exists the hint is dropped entirely, including the super call, so the
        // first load then depends on onCreateView seeing getUserVisibleHint.
        if(mRootView != null){
            if(!isSetVisibleHintLoaded && isVisibleToUser && isVisible()){
                requestLoadData(1);
                isSetVisibleHintLoaded = true;
            }
            super.setUserVisibleHint(isVisibleToUser);
        }
    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.layer_user_attent_list, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
        mListView.setShowHeader();
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        mAdapter = new HomeAdapter(mActivity,getFragmentRefer(),this);
        // Cards from this list always report the fixed refer cid "3".
        mAdapter.setReferCid("3");
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData() {
        if(mRootView == null){
            return;
        }
        // Logs a refresh event. An empty list loads page 1 directly. Otherwise the list is
        // scrolled to the top and put into its refresh state.
        Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
        if(null != mAdapter){
            if (mAdapter.getCount() == 0) {
                requestLoadData(1);
            }else{
                mListView.setSelection(0);
                mListView.update2RefreshStatus();
            }
        }
    }

    /**
     * 加载数据
     */
    public void requestLoadData(int loadType){
        // Every load, first page or next, goes through here.
        new LoadDataTask(loadType).start(CardContent.class);
    }
    
    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        if(mRootView == null){
            return;
        }
        // Logs the same refresh event as refreshData and always reloads page 1.
        Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
        if(null != mAdapter){
            requestLoadData(1);
        }
    }

    @Override
    public void onMore() {
        // Only requests another page when a previous response exists and its last_pos is not -1.
        // Example: last_pos 40 leads to a type-2 load with start=40, while last_pos -1 or no
        // response just hides the footer.
        if(null != mContent){
            if(mContent.last_pos != -1){
                requestLoadData(2);
            }else{
                mListView.setHideFooter();
            }
        }else{
            mListView.setHideFooter();
        }
    }

    public void updateAttentionPl() {
        // Ignored until the view and adapter exist, then follows refreshData.
        if(mRootView == null || mAdapter == null){
            return;
        }
        //刷新加载数据
        refreshData();
    }
    
    
    /**
     * 从网络中获取数据
     * 
     */
    private class LoadDataTask extends GsonRequestWrapper<CardContent>{
        /**
         * The default of 2 is always overwritten by the constructor.
         */
        private int mLoadType = 2;
        public LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // A type-2 load with a previous response continues at last_pos. Every other case
            // starts at 0, including last_pos -1, which onMore already filters out.
            if(null != mContent && mLoadType != 1){
                if(mContent.last_pos != -1){
                    pb.append("start", mContent.last_pos);
                }else{
                    pb.append("start", 0);
                }
            }else{
                pb.append("start", 0);
            }
            pb.append("size", 20);
            // lastTime comes from the "flag_last_request_home_data" preference, with an empty
            // string when it is unset.
            pb.append("lastTime",PrefsUtil.getCommonStringPrefs("flag_last_request_home_data", ""));
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().FAV_PLAYLIST_PAGE);
        }

        @Override
        protected void onPreExecute() {
            // Only first-page loads hide the footer and may show the loading status, which they
            // show only when the list is empty.
            if(mLoadType == 1){
                mListView.setHideFooter();
                mAdapter.notifyDataSetChanged();
                if(mAdapter.getCount() == 0){
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
                }
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            // Both the refresh and the load-more indicators are ended, since either kind of load
            // can fail.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mLoadType == 1 && mAdapter.getCount() == 0){
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
                mStatusView.cancleStatusViewOnclick();
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            // Stored before the checks below, so a null or empty reply also changes what onMore
            // and generalUrl see next.
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if(mLoadType == 1){
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
            }
            // An empty reply hides the footer. Only an empty first page clears the list and shows
            // STATUS_EMPTY.
            if(mContent == null || CommonUtil.isEmpty(mContent.cards)){
                mListView.setHideFooter();
                if(mLoadType == 1){
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
                    mStatusView.cancleStatusViewOnclick();
                }
                return;
            }
            //保存主题
            if (!CommonUtil.isEmpty(mContent.topics)) {
                Keeper.saveTopic(mContent.topics, true);
            }
            if(mLoadType == 1){
                // A first page resets the ad map and the adapter and passes suggestQuery to the
                // activity before the new list is set. Unlike the topic fragment, appended pages
                // also pass true to getIncludeAdCardData.
                mBaiduAdMap.clear();
                mAdapter.clean();
                mActivity.initSearchSuggest(mContent.suggestQuery);
                mAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            } else {
                mAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            }
            mAdapter.notifyDataSetChanged();
            if(mLoadType == 1){
                // After a first-page load the list returns to the top.
                mListView.setSelection(0);
            }
            // Compares the whole adapter count, not the page size. Example: a first page giving 15
            // items hides the footer, while 20 or more shows it; after appends the footer usually
            // stays shown and onMore hides it once last_pos is -1.
            if(mAdapter.getCount() < 20){
                mListView.setHideFooter();
            }else{
                mListView.setShowFooter();
            }
        }
    }
}
