/*
 * Overlay listing chat-room members so the user can pick who receives a gift. showChooseMemberView
 * stores the gift, ticket and backpack flag, shows the view, and either refreshes the current list
 * or loads the first page. Tapping a member hides the view and hands the stored gift to the
 * activity's gift helper. LoadDataTask fetches pages of 20 from the group member list: load type 1
 * starts over at 0, type 2 continues from the last response's last_pos, and a last_pos of -1 marks
 * the end.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.live.model.GiftTicket;
import com.belvilor.android.vertical_streetdance.live.model.LiveGift;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_streetdance.waqushow.adapter.ChooseMemberAdapter;

public class LiveChooseMemberView extends AbsBaseLiveView implements View.OnClickListener,
        AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, ScrollOverListView.OnPullDownListener {
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    private ChooseMemberAdapter mAdapter;

    /**
     * Last response; its last_pos is the cursor for the next page. It is null until the first
     * success and is reset by any null success.
     */
    private UserFaceContent mContent;

    private LiveGift mGift;
    private GiftTicket mGiftTicket;

    private boolean isBackPackGift; //是否是背包礼物
    /**
     * mRefer is set before init because the adapter is built with it; the AttributeSet constructor
     * leaves mRefer to the superclass.
     */
    public LiveChooseMemberView(Context context, String refer) {
        super(context);
        this.mRefer = refer;
        init();
    }

    public LiveChooseMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates through mAvLiveActivity, so that field must already be set when the superclass
     * constructor returns.
     */
    private void init() {
        LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_choose_member, this);
        mListView = (ScrollOverListView) findViewById(R.id.lv_choose_member);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);

        mAdapter = new ChooseMemberAdapter(mAvLiveActivity, mRefer);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView.setLoadErrorListener(this);
        // The view is its own click target: a tap outside the list rows reaches onClick and
        // dismisses the overlay.
        setOnClickListener(this);
        hideWaquShow(true);
    }

    public void showChooseMemberView(LiveGift gift, GiftTicket giftTicket, boolean isBackPackGift) {
        mGift = gift;
        mGiftTicket = giftTicket;
        this.isBackPackGift = isBackPackGift;
        showView();
        if (mAdapter != null) {
            // An already filled list scrolls to the top and enters the pull-refresh state; an
            // empty one loads page one directly.
            if (!CommonUtil.isEmpty(mAdapter.getList())) {
                mListView.setSelection(0);
                mListView.update2RefreshStatus();
            } else {
                initData(1);
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Adapter positions exclude header rows; with one header, a tap at position 1 maps to
            // row 0, and the range check drops header and footer taps.
            position = position - mListView.getHeaderViewsCount();
            if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
                Anchor anchor = mAdapter.getList().get(position);
                // The view is hidden before the donation, which is skipped when the activity is
                // finishing.
                if (anchor != null && mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                    hideView();
                    mAvLiveActivity.getLiveGiftHelper().donateWaquXiu(mGift, mGiftTicket, anchor, isBackPackGift);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            hideView();
        }
    }

    /**
     * Type 1 reloads from the start and replaces the list; type 2 appends the next page.
     */
    public void initData(int loadType) {
        new LoadDataTask(loadType).start(UserFaceContent.class);
    }

    /**
     * A retry from the error status, the empty status or a pull-down all reload from the first
     * page.
     */
    @Override
    public void onError() {
        initData(1);
    }

    @Override
    public void onEmptyError() {
        initData(1);
    }

    @Override
    public void onRefresh() {
        initData(1);
    }

    @Override
    public void onMore() {
        // Paging needs a previous response that is not at the end; otherwise the request is
        // skipped.
        if (null != mContent && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            initData(2);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {
        private int mLoadType = 2;

        public LoadDataTask(int mLoadType) {
            this.mLoadType = mLoadType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading status covers only a reload of an empty list, so a refresh over existing
            // rows keeps them visible.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mAvLiveActivity.getRefer());
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // groupId is sent only when the live has a chatroom id; size and withOwner are always
            // sent.
            if (mAvLiveActivity.getLive() != null && StringUtil.isNotNull(mAvLiveActivity.getLive().chatroomId)) {
                pb.append("groupId", mAvLiveActivity.getLive().chatroomId);
            }
            pb.append("size", 20);
            // The type 2 start comes from mContent; after a response with last_pos 40, the next
            // page asks for start=40.
            pb.append("start", mLoadType == 1 ? 0 : mContent.last_pos);
            pb.append("withOwner", 1);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onAuthFailure(int status) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            // When rows are already on screen, a failure only finishes the refresh and load-more
            // state and keeps the list. An empty list shows the empty status when the network is
            // connected and the network-error status when it is not.
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mAvLiveActivity.getRefer());
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(mAvLiveActivity) ?
                        LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, mAvLiveActivity.getRefer());
            }
        }

        /**
         * Same outcome as onAuthFailure: the list ends its refresh and load-more states and the
         * status follows the existing rows.
         */
        @Override
        protected void onError(int status, VolleyError error) {
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();

            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mAvLiveActivity.getRefer());
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(mAvLiveActivity) ?
                        LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, mAvLiveActivity.getRefer());
            }
        }

        @Override
        protected void onSuccess(UserFaceContent content) {
            // Stored even when null, which stops onMore from paging until a later load succeeds.
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The completion status is set only on a reload; appends leave the status as it was.
            if (mLoadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mAvLiveActivity.getRefer());
            }
            // An empty or null response to a reload clears whatever the list held. The
            // empty status then replaces the list.
            if (content != null && !CommonUtil.isEmpty(content.userFaces)) {
                if (mLoadType == 1) {
                    mAdapter.setList(content.userFaces);
                } else {
                    mAdapter.addAll(content.userFaces);
                }
                mAdapter.notifyDataSetChanged();
            } else if (null != mAdapter && mLoadType == 1) {
                mAdapter.getList().clear();
                mAdapter.notifyDataSetChanged();
            }

            // Checked after the merge, so the empty status appears only when no rows remain.
            if (null != mAdapter && CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mAvLiveActivity.getRefer());
            }
            setFooter(content);
        }

        /**
         * last_pos -1 hides the load-more footer and any other value shows it; a null response
         * leaves the footer unchanged.
         */
        private void setFooter(UserFaceContent content) {
            if (content != null) {
                if (content.last_pos == -1) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
            }
        }
    }
}
