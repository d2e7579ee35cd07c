/*
 * Shows a pull-to-refresh list of hot snap cards loaded in pages of 20, under three text buttons
 * of which only the first has an action. GetHotSnapTask holds no state of its own. It reads the
 * fragment's mLoadType and mContent when it builds the URL and handles the result, so callers set
 * mLoadType before each request. Load type 1 starts at 0, and load type 2 continues from the last
 * response's last_pos. Loading begins as soon as the view is first built.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.pgc.upload.activity.ChooseVideoActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class CreateSnapFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener,
        LoadStatusView.OnLoadErrorListener, View.OnClickListener {
    public static String UPLOAD_VIDEO = "upload_video";

    private TextView mSnapVideoTv, mConnectSnapTv, mRecordSnapTv;

    private ScrollOverListView mListView;

    private LoadStatusView mStatusView;

    private HomeAdapter mAdapter;

    private BaseActivity mActivity;

    /**
     * Last non-null response; last_pos is the next start offset, and -1 means the server has no
     * more.
     */
    private CardContent mContent;

    /**
     * Starts at 0, so the load from initView uses start 0 and, since the adapter is empty,
     * replaces the list.
     */
    private int mLoadType;

    private View mRootView;

    public static CreateSnapFragment getInstance() {
        return new CreateSnapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and detached from any previous parent, so the same list and
        // adapter are reused when the view is recreated.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_create_snap_view, container, false);
            initView(mRootView);
        }

        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        mSnapVideoTv = (TextView) view.findViewById(R.id.tv_snap_video);
        mConnectSnapTv = (TextView) view.findViewById(R.id.tv_snap_connect);
        mRecordSnapTv = (TextView) view.findViewById(R.id.tv_snap_record);
        mListView = (ScrollOverListView) view.findViewById(R.id.v_list_view);
        mStatusView = (LoadStatusView) view.findViewById(R.id.lsv_status);

        mSnapVideoTv.setOnClickListener(this);
        mConnectSnapTv.setOnClickListener(this);
        mRecordSnapTv.setOnClickListener(this);

        mAdapter = new HomeAdapter(mActivity, mActivity.getRefer());
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setAdapter(mAdapter);

        // The first page is requested while the view is first inflated, whether or not the
        // fragment is visible.
        requestData();
    }

    private void requestData() {
        new GetHotSnapTask().start(CardContent.class);
    }

    @Override
    public void onRefresh() {
        mLoadType = 1;
        requestData();
    }

    @Override
    public void onMore() {
        // Requests a next page while no response has arrived yet or while last_pos is not -1.
        if (null == mContent || mContent.last_pos != -1) {
            mLoadType = 2;
            requestData();
        }
    }

    @Override
    public void onError() {
        mLoadType = 1;
        requestData();
    }

    @Override
    public void onEmptyError() {
        mLoadType = 1;
        requestData();
    }

    @Override
    public void onClick(View v) {
        if (v == mSnapVideoTv) {
            // Opens ChooseVideoActivity in its CREATE_SNAP mode.
            ChooseVideoActivity.invoke(mActivity, ChooseVideoActivity.CREATE_SNAP, 126);
        } else if (v == mConnectSnapTv) {
        } else if (v == mRecordSnapTv) {
        }
    }

    /**
     * Uses the fragment's current mLoadType and mContent rather than values captured when the task
     * was created.
     */
    private class GetHotSnapTask extends GsonRequestWrapper<CardContent> {
        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            // Example: after a response with last_pos 20, a load-more sends start 20 and size 20,
            // while a refresh sends start 0.
            if (null != mContent && mLoadType != 1) {
                paramBuilder.append("start", mContent.last_pos);
            } else {
                paramBuilder.append("start", 0);
            }
            paramBuilder.append("size", 20);

            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().HOT_SNAP_LIST);
        }

        @Override
        protected void onAuthFailure(int errorType) {
            mListView.loadMoreComplete();
            mListView.refreshComplete();
            // The status overlay appears only if no cards have loaded yet: offline gives the
            // network error state, otherwise the empty state.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                if (!NetworkUtil.isConnected(mActivity)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mActivity.getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mActivity.getRefer());
                }
            }
        }

        @Override
        protected void onError(int errorType, VolleyError error) {
            // Handled the same as an auth failure.
            mListView.loadMoreComplete();
            mListView.refreshComplete();
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                if (!NetworkUtil.isConnected(mActivity)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mActivity.getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mActivity.getRefer());
                }
            }
        }

        @Override
        protected void onSuccess(CardContent response) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // A null response leaves mContent and the list unchanged and sets the network error or
            // empty status depending on connectivity.
            if (response != null) {
                mContent = response;
                // 刷新时替换列表，加载更多时追加
                if (mLoadType == 1 || CommonUtil.isEmpty(mAdapter.getList())) {
                    mAdapter.setList(response.cards);
                } else {
                    mAdapter.addAll(response.cards);
                }
                // last_pos -1 hides the load-more footer; any other value shows it.
                if (mContent.last_pos == -1) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
            } else {
                if (!NetworkUtil.isConnected(mActivity)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mActivity.getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mActivity.getRefer());
                }
            }
        }
    }

}
