/*
 * Shows the user's liked videos as a pull-to-refresh card list that loads pages of 20 from the
 * praise-video endpoint. LoadDataTask is the only request path. Type 1 asks from start 0 and
 * replaces the adapter list, and type 2 continues from the previous response's last_pos and
 * appends. Each response is stored in mContent, which both generalUrl and onMore read, so the next
 * page depends on the last success. The first load runs from onCreateView when the fragment is
 * already visible, or from setUserVisibleHint once it becomes visible. LoadStatusView shows
 * loading, empty and error states only while the list has no items.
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
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 我的喜欢
 */
public class MyPraiseVideoFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener {

    private View mRootView;
    private BaseActivity mContext;
    private CardContent mContent;
    private HomeAdapter mAdapter;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;

    public static MyPraiseVideoFragment getInstance() {
        return new MyPraiseVideoFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes attaching to an activity that is not a BaseActivity throw
        // ClassCastException; mContext is later used for inflating, the adapter and connectivity
        // checks.
        mContext = (BaseActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused across view recreations. It may still sit in the
        // previous container, so it is detached first; otherwise returning it would make the
        // framework fail to add a child that already has a parent.
        if (mRootView == null) {
            initView();
        }
        ViewGroup parentView = (ViewGroup)mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }

        // Sets the shared flag so a later setUserVisibleHint(true) does not start a second first
        // load.
        if (getUserVisibleHint()) {
            new LoadDataTask(1).start(CardContent.class);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view exists, so a hint that arrives early loads nothing
        // and onCreateView performs the load instead.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {
            new LoadDataTask(1).start(CardContent.class);
            isSetVisibleHintLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void refreshData() {
        // Calls made before initView has run are ignored.
        if (mRootView == null || mAdapter == null) {
            return;
        }
        // An empty list reloads through LoadDataTask, which also shows the loading status; with
        // cards on screen the list widget's update2RefreshStatus is used instead.
        if (mAdapter.getCount() == 0) {
            new LoadDataTask(1).start(CardContent.class);
        } else {
            mListView.update2RefreshStatus();
        }
    }

    private void initView() {
        mRootView = View.inflate(mContext, R.layout.layer_praise_video_fragment, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
        mAdapter = new HomeAdapter(mContext, getFragmentRefer());
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * Used as the analytics page name, the status-view refer and the adapter refer.
     */
    public String getFragmentRefer() {
        return "ppraise_video";
    }

    @Override
    public void onFragmentResume(long resq) {
        // Logs the page start with the given sequence, then runs the no-argument resume.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "rseq:" + resq);
        onFragmentResume();
    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(CardContent.class);
    }

    @Override
    public void onMore() {
        // Paging needs cards on screen and a stored response whose last_pos is not -1; -1 is
        // treated as no further page.
        if (mAdapter != null && mAdapter.getCount() > 0 && mContent != null && mContent.last_pos != -1) {
            new LoadDataTask(2).start(CardContent.class);
        }
    }

    @Override
    public void onError() {
        new LoadDataTask(1).start(CardContent.class);
    }

    @Override
    public void onEmptyError() {
        new LoadDataTask(1).start(CardContent.class);
    }

    /**
     * Load type 1 refreshes the list, 2 appends the next page.
     */
    private class LoadDataTask extends GsonRequestWrapper<CardContent> {

        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Example: after a response with last_pos 40, a type 2 task asks start=40&size=20,
            // while a type 1 task or no stored response asks start=0.
            if (mContent != null && mLoadType == 2) {
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }
            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().MY_PRAISE_VIDEO_URL);
        }

        @Override
        protected void onAuthFailure(int status) {
            // Both indicators are stopped and the footer hidden whatever the load type; the error
            // status replaces the list only on a refresh with no cards, so a failed page append
            // keeps existing cards.
            mListView.setHideFooter();
            mListView.refreshComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (NetworkUtil.isConnected(mContext)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getFragmentRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
                }
            }
            mListView.loadMoreComplete();
        }

        @Override
        protected void onError(int status, VolleyError error) {
            // Same handling as onAuthFailure: connectivity decides between the data-error and
            // network-error states.
            mListView.setHideFooter();
            mListView.refreshComplete();
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                if (NetworkUtil.isConnected(mContext)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getFragmentRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
                }
            }
            mListView.loadMoreComplete();
        }

        @Override
        protected void onSuccess(CardContent response) {
            // mContent is replaced even by a null or empty response, so a following onMore finds
            // no page to continue and does nothing.
            mContent = response;
            if (mLoadType == 1) {
                mListView.refreshComplete();
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
            }
            mListView.loadMoreComplete();
            // With no cards, a refresh clears the list and shows empty or network error, while an
            // append only hides the footer and keeps what is shown.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    if (NetworkUtil.isConnected(mContext)) {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
                    } else {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
                    }
                }
                return;
            }

            // Example: a refresh with 15 cards hides the footer because a short first page counts
            // as the last; a refresh with 20 cards and last_pos 20 shows it. The size check
            // applies only to refreshes.
            if (mContent.last_pos != -1 && !(mLoadType == 1
                    && mContent.cards.size() < 20)) {
                mListView.setShowFooter();
            } else {
                mListView.setHideFooter();
            }

            // Topics from the response are handed to Keeper before the cards are shown.
            if (!CommonUtil.isEmpty(mContent.topics)) {
                Keeper.saveTopic(mContent.topics, true);
            }

            if (mLoadType == 1) {
                mAdapter.setList(mContent.cards);
            } else {
                mAdapter.addAll(mContent.cards);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            // Loading status appears only when a refresh starts on an empty list; the footer stays
            // hidden until onSuccess decides whether more pages exist.
            if (mLoadType == 1) {
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
                }
                mListView.setHideFooter();
            }
        }
    }
}
