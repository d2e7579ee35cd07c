/*
 * Shows a topic's cards in a pull-to-refresh staggered grid with a banner header, fetched page by
 * page from the topic snap endpoint. The root view is built once and reused across onCreateView
 * calls. The first page loads either when the view is created while visible or when
 * setUserVisibleHint first reports visibility, and isSetVisibleHintLoaded stops it loading twice.
 * Every load runs a LoadDataTask of type 1, which fetches from position 0 and replaces the list,
 * or type 2, which continues from the last_pos of the previous response kept in mContent and
 * appends. The host TopicDetailActivity supplies the order type and receives scroll direction, the
 * activity tip and updated topic data.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.etsy.android.grid.ExtendableListView;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BannerView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import pulltorefresh.library.PullToRefreshBase;
import pulltorefresh.library.PullToRefreshStaggeredGridView;

public class TopicSnapFragment extends BaseAdFragment implements LoadStatusView.OnLoadErrorListener, PullToRefreshBase.OnRefreshListener, ExtendableListView.OnMoveTouchListener {
    private TopicDetailActivity mActivity;
    private PullToRefreshStaggeredGridView mListView;
    private LoadStatusView mStatusView;
    private HomeAdapter mHomeAdapter;
    private Topic mTopic;
    private BannerView mBannerView;
    private CardContent mContent;

    /**
     * The topic travels in the arguments under "extra_topic" so onCreate can read it back; a null
     * topic is accepted and later turns into an empty cid.
     */
    public static TopicSnapFragment getInstance(Topic topic){
        TopicSnapFragment topicSnapFragment = new TopicSnapFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_topic", topic);
        topicSnapFragment.setArguments(bundle);
        return topicSnapFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means the fragment only works inside TopicDetailActivity; other hosts throw
        // ClassCastException, and later code depends on getOrderType, onMoveUp, onMoveDown,
        // showActivityTip and updateTopic.
        mActivity = (TopicDetailActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by getInstance; a fragment created without them would have
        // no Bundle here.
        mTopic = (Topic)getArguments().getSerializable("extra_topic");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root may still be attached to the previous container, and Android refuses to
        // add a view that already has a parent, so it is detached before being returned.
        if(mRootView == null){
            initView();
        }
        ViewGroup pView = (ViewGroup) mRootView.getParent();
        if (pView != null) {
            pView.removeView(mRootView);
        }
        // Loads immediately when created already visible and sets the flag so the later visibility
        // callback does not fetch the same first page again.
        if (getUserVisibleHint()) {
            new LoadDataTask(1).start();
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false until the view is attached, so a hint arriving before onCreateView
        // does not load; onCreateView covers that case through getUserVisibleHint.
        if(!isSetVisibleHintLoaded && isVisibleToUser && isVisible()){
            new LoadDataTask(1).start();
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView(){
        mRootView = View.inflate(mActivity, R.layout.include_topic_snap, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (PullToRefreshStaggeredGridView)mRootView.findViewById(R.id.v_stagger_grind_view);
        mHomeAdapter = new HomeAdapter(mActivity, getFragmentRefer(), this);
        mHomeAdapter.setReferCid(mTopic == null ? "" : mTopic.cid);
        //新增banner头
        mBannerView = new BannerView(mActivity, getFragmentRefer(), "");
        // The banner is a list header, so it scrolls with the cards and sits above the first one.
        mListView.addHeaderView(mBannerView);

        mListView.setAdapter(mHomeAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnTouchMoveListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * This tag labels analytics pages and status-view states, and it is passed to the adapter and
     * the banner.
     */
    public String getFragmentRefer(){
        return "ptopic_snap";
    }

    /**
     * Unlike onFragmentResume, this page-start event also records the source of the visit.
     */
    public void onFragmentStart(String source, long resq, Topic topic) {
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(),
                "source:" + source,
                "rseq:" + resq,
                "info:" + (topic == null ? "" : topic.cid));
    }

    @Override
    public void onFragmentResume(long resq) {
        super.onFragmentResume(resq);
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(),
                "rseq:" + resq,
                "info:" + (mTopic == null ? "" : mTopic.cid));
        // The banner rolls only between resume and pause, so it does not keep cycling while the
        // fragment is in the background.
        if(mBannerView != null){
            mBannerView.startRoll();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if(mBannerView != null){
            mBannerView.stopRoll();
        }
    }

    @Override
    public void refreshData() {
        // Does nothing before initView. An empty list loads the first page directly. A non-empty
        // list is handed to the grid's pull-down refresh instead, so the cards stay visible.
        if(mRootView == null || mHomeAdapter == null){
            return;
        }
        if(mHomeAdapter.getCount() == 0){
            new LoadDataTask(1).start(CardContent.class);
        } else {
            mListView.setPullDownRefresh();
        }
    }

    @Override
    public void onError() {
        // Both status-view retry callbacks restart from the first page, because they only appear
        // when nothing is listed.
        new LoadDataTask(1).start();
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start();
    }

    @Override
    public void onMore() {
        // Type 2 continues from mContent.last_pos; see generalUrl.
        new LoadDataTask(2).start();
    }

    @Override
    public void onMoveUp() {
        // Scroll direction is forwarded to the host activity unless it is finishing.
        if(mActivity != null && !mActivity.isFinishing()){
            mActivity.onMoveUp();
        }
    }

    @Override
    public void onMoveDown() {
        if(mActivity != null && !mActivity.isFinishing()){
            mActivity.onMoveDown();
        }
    }

    /**
     * mLoadType is 1 for a first-page load that replaces the list and 2 for a next-page load that
     * appends to it.
     */
    private class LoadDataTask extends GsonRequestWrapper<CardContent>{
        private int mLoadType;

        public LoadDataTask(int loadType){
            mLoadType = loadType;
        }

        public void start() {
            super.start(CardContent.class);
        }

        @Override
        protected void onPreExecute() {
            // The loading status covers the list only when it is empty, so a refresh keeps the
            // current cards on screen.
            if(mHomeAdapter != null && mHomeAdapter.getCount() == 0){
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Example: a type-2 load after a response with last_pos 30 asks for size=30&start=30;
            // a type-1 load, or any load before a response exists, asks for start=0.
            pb.append("size", 30);
            if(mContent != null && mLoadType == 2){
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }
            pb.append("cid",mTopic == null ? "" : mTopic.cid);

            pb.append("orderType",mActivity.getOrderType());
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GET_TOPIC_SNAP);
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Ends the pull indicator whether or not an error status is then shown.
            mListView.onRefreshComplete();
            // The error status replaces the list only on a first-page load with nothing listed:
            // STATUS_EMPTY when the network is up, STATUS_NET_ERROR when it is down. A failed
            // page-2 load leaves the current cards alone.
            if(mLoadType == 1 && mHomeAdapter.getCount() == 0){
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
            }
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            // Applies the same error rule as onAuthFailure.
            mListView.onRefreshComplete();
            if(mLoadType == 1 && mHomeAdapter.getCount() == 0){
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            // mContent is replaced even by a null response, so the next page position and
            // setFooter both follow the latest reply.
            mContent = content;
            mListView.onRefreshComplete();
            setFooter();
            if(mLoadType == 1){
                // STATUS_COMPLETION clears the loading state; the empty branch below may set
                // STATUS_EMPTY again.
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
                //活动提示
                if (content != null && content.isInActivity && mActivity != null) {
                    // The activity tip appears only on first-page loads whose response has
                    // isInActivity set.
                    mActivity.showActivityTip();
                }
            }
            if (content != null && !CommonUtil.isEmpty(content.topics)) {
                Keeper.saveTopic(mContent.topics, true);
            }
            // An empty first page clears the list and shows STATUS_EMPTY. An empty later page
            // returns and keeps the existing cards.
            if(content == null || CommonUtil.isEmpty(content.cards)){
                if(mLoadType == 1){
                    mHomeAdapter.clean();
                    mHomeAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
                }
                return;
            }
            //广告图
            if(mLoadType == 1 && mBannerView != null) {
                // The banner is refreshed only on the first page; an empty op list hides it.
                if (CommonUtil.isEmpty(mContent.op)) {
                    mBannerView.hideBanner();
                } else {
                    mBannerView.setBannerList(mContent.op);
                    mBannerView.startRoll();
                }
            }
            if(mLoadType == 1){
                // Clearing the ad map first means the ad count passed below is 0 for a new first
                // page, while appended pages pass the current count. The boolean passed to
                // getIncludeAdCardData is true for the first page and false for later pages.
                mBaiduAdMap.clear();
                mHomeAdapter.setList(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, true, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            } else {
                mHomeAdapter.addAll(AppAdUtil.getInstance().getIncludeAdCardData(mContent.cards, false, mHomeAdapter, mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mContent.flowPage));
            }
            mHomeAdapter.notifyDataSetChanged();
            if (mTopic != null && mLoadType == 1 && !CommonUtil.isEmpty(mContent.topics)) {
                // The first topic in the response with the same cid as this fragment's topic is
                // pushed to the activity; no match means no update.
                for (Topic topic : mContent.topics) {
                    if (topic.cid.equals(mTopic.cid)) {
                        mActivity.updateTopic(topic);
                        break;
                    }
                }
            }
        }

        private void setFooter(){
            // setNoMoreLoad gets false only when last_pos is -1. It gets true otherwise, including
            // when the response was null.
            if(mContent != null && mContent.last_pos == -1){
                mListView.setNoMoreLoad(false);
            } else {
                mListView.setNoMoreLoad(true);
            }

        }
    }
}
