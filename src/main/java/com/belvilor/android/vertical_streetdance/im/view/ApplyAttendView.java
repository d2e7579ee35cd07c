/*
 * Shows a paged list of incoming mutual-follow requests and lets the user clear the whole list on
 * the server from a title-bar action. Pages are fetched ten at a time and continued from the
 * server's last_pos cursor. initView must run before any list callback or click arrives, because
 * it finds the child views and creates the adapter that every other method reads.
 * GetApplyAttendListTask replaces or appends adapter rows and keeps the latest non-empty response
 * in mContent, whose last_pos decides whether more pages exist. While the view is attached, a
 * local broadcast receiver removes a request once that user becomes a friend, and
 * CleanInviteFriendList empties everything after a successful clear.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.volley.Request;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.im.adapter.ApplyAttendAnchorAdapter;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.content.ApplyAttendAnchor;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.Iterator;

public class ApplyAttendView extends RelativeLayout implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener, ReceiverCallBack {
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    private ApplyAttendAnchorAdapter mAdapter;
    private CommonDialog mCommonDialog;
    protected BaseTitleBar mTitleBar;
    protected TextView mSelectAllBtn;//全选
    protected TextView mDelBtn;//删除
    protected RelativeLayout mDelArea;//删除区域
    private TextView mApplyDesc;
    /**
     * Latest response that carried a non-empty friends list. Its last_pos is the next start
     * offset, with -1 meaning no further pages. It is null before the first such page and after a
     * successful clear.
     */
    private ApplyAttendAnchor mContent;
    private AttendReceiver mAttendReceiver;//关注广播
    /**
     * Chooses how the back logo closes the view: through mListener when embedded in a live screen,
     * otherwise by finishing the hosting Activity.
     */
    private boolean isInLive;
    private LiveMsgActionPresenter mListener;

    public ApplyAttendView(Context context) {
        super(context);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    public ApplyAttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    public ApplyAttendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.apply_attend_abs_view, this);
    }

    /**
     * The description and the clear action start hidden and are only shown once a page with
     * friends arrives in GetApplyAttendListTask.onSuccess.
     */
    public void initView(boolean isInLive) {
        this.isInLive = isInLive;
        mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.mTitleContent.setText("申请互相关注");
        mTitleBar.mImageSearch.setVisibility(GONE);
        mTitleBar.mAction.setVisibility(GONE);
        mTitleBar.mAction.setText("清空列表");
        mTitleBar.mAction.setTextColor(getResources().getColor(R.color.blue_normal));
        mTitleBar.mAction.setOnClickListener(this);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mApplyDesc = (TextView) findViewById(R.id.apply_desc);
        mApplyDesc.setVisibility(GONE);
        mAdapter = new ApplyAttendAnchorAdapter(this, getContext(), getRefer());
        mListView = (ScrollOverListView) findViewById(R.id.apply_attend_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mDelArea = (RelativeLayout) findViewById(R.id.v_delete_area);
        mSelectAllBtn = (TextView) findViewById(R.id.tv_select);
        mDelBtn = (TextView) findViewById(R.id.tv_delete);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh receiver is registered on every attach for the "attend_receiver" action, paired
        // with the unregister in onDetachedFromWindow so a detached view stops getting callbacks.
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    @Override
    public void onRefresh() {
        // mAdapter is still null until initView runs, so a pull-down before that does nothing.
        if (mAdapter != null) {
            loadData();
        }
    }

    @Override
    public void onMore() {
        // Paging stops when the last page reported -1, or when no page with friends has arrived
        // yet, since there is then no cursor to continue from.
        if (mContent != null && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            // Load type 2 appends the page to the adapter, while type 1 (loadData) replaces the
            // list starting from offset 0.
            new GetApplyAttendListTask(2).start(ApplyAttendAnchor.class);
        }
    }

    @Override
    public void onError() {
        // Retry taps on the status view restart from the first page rather than continuing paging.
        loadData();
    }

    @Override
    public void onEmptyError() {
        loadData();
    }

    public void loadData() {
        new GetApplyAttendListTask(1).start(ApplyAttendAnchor.class);
    }

    private class GetApplyAttendListTask extends GsonRequestWrapper<ApplyAttendAnchor> {
        private int loadType;

        private GetApplyAttendListTask(int loadType) {
            this.loadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            // Example: a first load sends start=0 and size=10; if that response has last_pos 10,
            // the next onMore sends start=10. A type-2 load with no mContent also falls back to 0.
            paramBuilder.append("start", loadType != 1 && mContent != null ? mContent.last_pos : 0);
            paramBuilder.append("size", 10);
            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_APPLY_ATTEND_LIST);
        }

        @Override
        protected void onAuthFailure(int code) {
            CommonUtil.showToast("获取数据失败,请重试");
            // Switches to the empty or network-error state only when nothing is shown yet, so
            // existing rows stay visible after an auth failure.
            if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(ApplyAttendView.this.getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
                mApplyDesc.setVisibility(GONE);
                mTitleBar.mAction.setVisibility(GONE);
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            // The footer and both pull indicators are reset before the status is chosen. Rows
            // already shown are kept visible, and otherwise current connectivity picks between the
            // empty and the network-error state.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(ApplyAttendView.this.getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getRefer());
                mApplyDesc.setVisibility(GONE);
                mTitleBar.mAction.setVisibility(GONE);
            }
        }

        @Override
        protected void onSuccess(ApplyAttendAnchor response) {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // Only first-page loads clear the loading status, while appended pages leave the
            // status view as it was.
            if (loadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
            if (response == null) {
                showEmptyStatus();
                return;
            }
            // A page with no friends leaves mContent and the adapter untouched, so a later onMore
            // still uses the previous cursor.
            if (!CommonUtil.isEmpty(response.friends)) {
                mApplyDesc.setVisibility(VISIBLE);
                mTitleBar.mAction.setVisibility(VISIBLE);
                mContent = response;
                if (loadType == 1) {
                    mAdapter.setList(response.friends);
                } else {
                    mAdapter.addAll(response.friends);
                }
                mAdapter.notifyDataSetChanged();
            }
            // showEmptyStatus acts only if the adapter list is still empty after this response.
            showEmptyStatus();
            setFooter(response);
        }

        private void setFooter(ApplyAttendAnchor response) {
            // The footer stays visible while the server reports more pages, and hides on -1.
            if (response.last_pos == -1) {
                mListView.setHideFooter();
            } else {
                mListView.setShowFooter();
            }
        }
    }


    @Override
    public void onReceiverCallBack(Intent intent) {
        if (intent != null && "attend_receiver".equals(intent.getAction())) {
            Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            if (anchor != null && StringUtil.isNotNull(anchor.uid) && anchor.isFriend) {
                if (mAdapter == null || CommonUtil.isEmpty(mAdapter.getList())) {
                    return;
                }
                Iterator i = mAdapter.getList().iterator();
                while (i.hasNext()) {
                    ApplyAttendAnchor.ApplyAttendAnchorContent applyFriend = (ApplyAttendAnchor.ApplyAttendAnchorContent) i.next();
                    if (applyFriend.uid.equals(anchor.uid)) {
                        i.remove();
                        if (CommonUtil.isEmpty(mAdapter.getList())) {
                            if (mContent != null && -1 != mContent.last_pos) {
                                onMore();
                            } else {
                                showEmptyStatus();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    public String getRefer() {
        return "apply_list";
    }

    /**
     * Judged from the last stored response, not from the adapter rows, so rows removed by
     * broadcasts do not change the result.
     */
    public boolean isEmpty() {
        return mContent == null || CommonUtil.isEmpty(mContent.friends);
    }

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The confirm dialog is built once and reused. Its positive button checks isEmpty when it
        // is clicked, so an empty list only shows a toast instead of sending the clear request.
        if (v == mTitleBar.mAction) {//清空列表
            if (mCommonDialog == null) {
                mCommonDialog = new CommonDialog(getContext());
                mCommonDialog.setPositiveListener("确定", v1 -> {
                    if (!isEmpty()) {
                        new CleanInviteFriendList().start(Request.Method.POST, ResultInfoContent.class);
                    } else {
                        CommonUtil.showToast("列表为空");
                    }
                    mCommonDialog.dismiss();
                });
                mCommonDialog.setCancelListener("取消", v12 -> mCommonDialog.dismiss());
                mCommonDialog.setMessage("确认清空列表吗?");
            }
            if (!mCommonDialog.isShowing()) {
                mCommonDialog.showDialog();
            }
        } else if (v == mTitleBar.mImageLogo) {
            // When isInLive is true, setLiveMsgActionListener must have been called first.
            // Otherwise the view's context must be the hosting Activity for the cast to succeed.
            if (isInLive) {
                mListener.closeApplyView();
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * 清空接口
     */
    private class CleanInviteFriendList extends GsonRequestWrapper<ResultInfoContent> {

        /**
         * Created in onPreExecute and dismissed in each of the three result callbacks.
         */
        private ProgressDialog mDialog = null;

        @Override
        protected void onPreExecute() {
            mDialog = MProgressDialog.dialog(ApplyAttendView.this.getContext(), "清空列表");
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            return PostParams.getPostParams();
        }

        @Override
        protected String generalUrl() {
            return WaquAPI.getInstance().CLEAN_INVITE_FRIENDS;
        }

        @Override
        protected void onAuthFailure(int code) {
            CommonUtil.showToast("清空列表失败,请稍后重试");
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
        }

        @Override
        protected void onError(int status, VolleyError error) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            // Current connectivity decides whether the failure toast reports being offline or a
            // server-side failure.
            if (!NetworkUtil.isConnected(ApplyAttendView.this.getContext())) {
                CommonUtil.showToast("网络未连接");
            } else {
                CommonUtil.showToast("清空列表失败,请稍后重试");
            }
        }

        @Override
        protected void onSuccess(ResultInfoContent response) {
            if (mDialog != null && mDialog.isShowing()) {
                MProgressDialog.dismiss(mDialog);
            }
            // Clearing mContent makes isEmpty true and stops onMore from paging. The stored
            // "sp_apply_count" is reset to 0 alongside the emptied adapter.
            if (response != null && response.success && ApplyAttendView.this.getContext() != null) {
                mContent = null;
                mAdapter.clean();
                PrefsUtil.saveCommonIntPrefs("sp_apply_count", 0);
                mAdapter.notifyDataSetChanged();
                showEmptyStatus();
            }
        }
    }

    /**
     * Does nothing while the adapter still has rows. On an empty list it shows the empty state and
     * hides the description and the clear action.
     */
    public void showEmptyStatus() {
        if (CommonUtil.isEmpty(mAdapter.getList())) {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            mApplyDesc.setVisibility(GONE);
            mTitleBar.mAction.setVisibility(GONE);
        }
    }
}
