/*
 * Shows a horizontally scrolling list of brokers for an anchor's live session, fetched from the
 * GET_LIVE_BROKERS endpoint and extended each time the user reaches the right end. setChatRoomId
 * supplies the anchor uid and lsid the request URL is built from; if it was not called, those
 * parameters are left out. Each response either replaces the adapter's list (load type 1) or is
 * appended to it. The optional listener hears false when a request starts, fails or returns no
 * brokers, and true when brokers arrive.
 */
package com.belvilor.android.vertical_streetdance.live.txy.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.AgentOfferContent;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveCloseActivity;
import com.belvilor.android.vertical_streetdance.live.txy.adapter.AgentMemberAdapter;
import com.belvilor.android.vertical_streetdance.ui.widget.HorizontalListView;

public class AgentMemberListView extends RelativeLayout implements HorizontalListView.OnLoadMoreListener {

    public AgentMemberAdapter memberAdapter;
    /**
     * Keeps requests from overlapping: set in onPreExecute and cleared on success or error, so
     * loadData calls made during a request are dropped.
     */
    private boolean isLoading;
    /**
     * Most recent response; its last_pos tells onLoadRight whether another page exists, with -1
     * meaning none.
     */
    private AgentOfferContent mContent;
    public Anchor mAnchor;
    private String lsid;
    private AvLiveCloseActivity.NoAgnetListener mListener;

    public AgentMemberListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AgentMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AgentMemberListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.live_im_group_member_list, this);
        HorizontalListView mHorizontalListView = (HorizontalListView) findViewById(R.id.hlv_group_member);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalListView.setLayoutManager(layoutManager);

        memberAdapter = new AgentMemberAdapter(context, "plive_end");
        mHorizontalListView.setAdapter(memberAdapter);
        mHorizontalListView.setOnLoadMoreListener(this);
    }

    public void setChatRoomId(String chatRoomId, Anchor anchor, AvLiveCloseActivity.NoAgnetListener lister) {
        mListener = lister;
        lsid = chatRoomId;
        mAnchor = anchor;
    }

    /**
     * loadType 1 replaces the list; any other value appends to it.
     */
    public void loadData(int loadType) {
        if (!isLoading) {
            new LoadDataTask(loadType).start(AgentOfferContent.class);
        }
    }

    @Override
    public void onLoadLeft() {

    }

    @Override
    public void onLoadRight() {
        // Before the first response mContent is null, so scrolling right loads nothing until
        // loadData has succeeded once.
        if (mContent != null && -1 != mContent.last_pos) {
            loadData(2);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<AgentOfferContent> {
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            super();
            this.mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid)) {
                pb.append("anchor", mAnchor.uid);
            }
            if (StringUtil.isNotNull(lsid)) {
                pb.append("lsid", lsid);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_LIVE_BROKERS);
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.callBack(false);
            }
            isLoading = true;
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            isLoading = true;
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (mListener != null) {
                mListener.callBack(false);
            }
            isLoading = false;
        }

        @Override
        protected void onSuccess(AgentOfferContent response) {
            mContent = response;
            isLoading = false;

            // An empty broker list still replaces mContent, so its last_pos governs further
            // paging, while the adapter keeps its current items.
            if (mContent == null
                    || CommonUtil.isEmpty(response.brokers)) {
                if (mListener != null) {
                    mListener.callBack(false);
                }
                return;
            }
            if (mListener != null) {
                mListener.callBack(true);
            }
            if (mLoadType == 1) {
                memberAdapter.setList(response.brokers);
            } else {
                memberAdapter.addAll(response.brokers);
            }
            memberAdapter.notifyDataSetChanged();
        }

    }
}
