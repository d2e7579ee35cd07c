/*
 * Shows a paged list of broker cards for one live session, fetched from the LIVE_ANGENT_MEMBER
 * endpoint 20 at a time, in a pull-to-refresh ScrollOverListView with a LoadStatusView for the
 * empty, error and completed states. The Live arrives in the arguments bundle built by
 * getInstance, and onAttach must run before onCreateView because initView inflates with the
 * attached activity. refreshData, pull-down and the retry callbacks each start a first-page
 * LoadDataTask. onMore starts a next-page task that continues from last_pos in the previous
 * response kept in mContent, and the task callbacks fill or extend the adapter and set the footer.
 */
package com.belvilor.android.vertical_streetdance.popwindow.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.popwindow.live.adapter.AgentMemberListAdapter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class AgentMemberFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    /**
     * Set in onAttach; the cast means the host activity must be a BaseActivity.
     */
    private BaseActivity mContext;
    private AgentMemberListAdapter mAdapter;
    /**
     * Last response received; its last_pos is the cursor for the next page, and its final card
     * supplies the lastContinue flag. When it is null, the next request carries neither.
     */
    private CardContent mContent;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private View mRootView;

    private Live mLive;
    /**
     * The Live travels under "extra_live" in the arguments bundle so that onCreate can read it
     * back after the fragment is recreated.
     */
    public static AgentMemberFragment getInstance(Live live) {
        AgentMemberFragment agentMemberFragment = new AgentMemberFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live",live);
        agentMemberFragment.setArguments(bundle);
        return agentMemberFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mLive = (Live) getArguments().getSerializable("extra_live");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is built once and kept, so the first load runs only on the first
        // onCreateView and not each time the view is asked for again.
        if(mRootView == null) {
            initView();
            getData(1);
        }
        return mRootView;
    }

    private void getData(int type) {
        new LoadDataTask(type).start(CardContent.class);
    }

    private void initView() {
        mRootView = View.inflate(mContext,R.layout.agent_list_view,null);
        mListView = (ScrollOverListView)mRootView.findViewById(R.id.agent_member_listview);
        mAdapter = new AgentMemberListAdapter(mContext,getRefer(),mLive);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView)mRootView.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
    }

    @Override
    public void refreshData() {
        // Clearing mContent first makes generalUrl send no lastContinue and makes onMore do
        // nothing until the new first page arrives.
        mContent = null;
        getData(1);
    }

    @Override
    public void onRefresh() {
        // Pull-down is ignored until initView has created the adapter.
        if(mAdapter != null) {
            mContent = null;
            getData(1);
        }
    }

    @Override
    public void onMore() {
        // A last_pos of -1 means no more pages, and without a prior response there is no cursor to
        // continue from.
        if (mContent != null && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            getData(2);
        }
    }

    @Override
    public void onError() {
        // Retry reloads the first page without clearing mContent, so the lastContinue flag from
        // the old last card can still be sent.
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    private String getRefer() {
        // "pbroker" is passed to the adapter for each row and to the status view on every status
        // change.
        return "pbroker";
    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent> {

        // 1: first load, 2: load more
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            super();
            mLoadType = type;
        }

        @Override
        protected String generalUrl() {
            Anchor broker = null;
            // lastContinue comes from the broker of the last card in the previous response, and
            // only when that card is non-null.
            if (mContent != null && !CommonUtil.isEmpty(mContent.cards) && mContent.cards.get(mContent.cards.size() - 1) != null) {
                broker = mContent.cards.get(mContent.cards.size() - 1).broker;
            }
            ParamBuilder pb = new ParamBuilder();
            if(mLive != null && StringUtil.isNotNull(mLive.lsid)) {
                pb.append("lsid",mLive.lsid);    //直播id
                if (mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid)) {
                    pb.append("anchor",mLive.anchor.uid);    //主播id
                }
            }
            pb.append("size",20);    //每页数量
            // A first page always starts at 0; for a next page, a previous last_pos of 20 gives
            // start=20. The next-page branch reads mContent, which onMore checks for null.
            pb.append("start", mLoadType==1 ?  0: mContent.last_pos);    //起始位置
            if (broker != null) {
                pb.append("lastContinue",String.valueOf(broker.isContinue));
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().LIVE_ANGENT_MEMBER);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure changes the status only while the list is empty, showing empty or
            // network error by connectivity, and leaves the refresh and footer indicators
            // untouched.
            if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Both the refresh and load-more indicators are stopped and the footer hidden,
            // whichever kind of load failed; rows already shown keep the completed status.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent resp) {
            // mContent is replaced even by a null response, which then makes onMore stop paging.
            mContent = resp;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }

            // A null or empty response adds nothing and, on a first load, leaves the old rows in
            // place; the empty status below appears only when the adapter holds no rows at all.
            if (resp != null && !CommonUtil.isEmpty(resp.cards)) {
                if (mLoadType == 1) {
                    mAdapter.setList(resp.cards);
                }else {
                    mAdapter.addAll(resp.cards);
                }
                mAdapter.notifyDataSetChanged();
            }
            if (CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }
            setFooter(resp);
        }

        private void setFooter(CardContent content) {
            // The footer stays visible while last_pos is not -1, that is, while more pages remain;
            // a null response hides it.
            if (content == null || content.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
