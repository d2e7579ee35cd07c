/*
 * Shows a paged list of the user's bill records of one type, taken from the "bill_type" argument,
 * and lets the user delete one record or all of them. Loading goes through the inner LoadDataTask.
 * Type 1 replaces the list from the first page, and type 2 appends the page that starts at the
 * last_pos cursor kept in mContent, which every response overwrites. First view creation,
 * pull-to-refresh and the error and empty retries start a type-1 load, while scrolling to the end
 * starts a type-2 load only while a cursor remains. Deletion asks for confirmation, posts to the
 * clear-records endpoint behind a non-cancelable progress dialog, then edits the adapter in place.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BillContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.BillRecord;
import com.belvilor.android.vertical_streetdance.ui.UserBillActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.UserBillRecordAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 账单记录列表界面
 */
public class UserBillListFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, UserBillRecordAdapter.OnDeleteRecordListener {
    private ScrollOverListView mListView;
    private UserBillRecordAdapter mAdapter;
    private LoadStatusView mStatusView;
    private UserBillActivity mContext;
    private View mRootView;
    private String mBillType;
    private CommonDialog mCommonDialog;
    /**
     * Last page response; its last_pos is the start sent for the next page, and -1 means nothing
     * more to load. It is null before the first response and after any load error.
     */
    private BillContent mContent;
    /**
     * Set from the rseq passed to onFragmentResume(String, long).
     */
    public long mRseq;

    /**
     * The type travels in the arguments under "bill_type" so onCreate can read it back. A null
     * type leaves mBillType null, and it is then sent to the server as an empty string.
     */
    public static UserBillListFragment getInstance(String type) {
        UserBillListFragment fragment = new UserBillListFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("bill_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a UserBillActivity; later calls rely on its
        // getRefer, getSourceRefer and getReferSeq.
        mContext = (UserBillActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBillType = getArguments().getString("bill_type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is built once and cached, so the initial load runs only on first creation,
        // not every time the view is recreated.
        if (mRootView == null) {
            initView();
            new LoadDataTask(1).start(BillContent.class);
        }

        // A View can have only one parent, so the cached root is detached from the old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initView() {
        mRootView = View.inflate(mContext, R.layout.layer_fragment_user_account, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
        mAdapter = new UserBillRecordAdapter(mContext, this);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    // 获取当前fragment的pageref
    public String getFragmentRefer() {
        // Cash maps to withdraw_his and income to income_his; any other value, null included, maps
        // to recharge_his.
        return UserBillActivity.TYPE_CASH.equals(mBillType) ? "withdraw_his" : UserBillActivity.TYPE_INCOME
                .equals(mBillType) ? "income_his" : "recharge_his";
    }


    public void onFragmentResume(String pos, long rseq) {
        mRseq = rseq;
        // Logs a page start with the given position and rseq, then the no-argument overload logs a
        // second one with the activity's source refer and sequence.
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "info:" + pos, "rseq:" + rseq);
        onFragmentResume();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // 统计当前显示的页面
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "source:" + mContext.getSourceRefer(), "rseq:" + mContext.getReferSeq());
    }

    /**
     * 成功删除所有记录
     */
    public void clearAllBillRecord() {
        // mAdapter is null until onCreateView has run, so this call does nothing before then.
        if (!mContext.isFinishing() && mAdapter != null) {
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
            mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mContext.getRefer());
        }
    }

    /**
     * 列表数据是否为空
     */
    public boolean isDataEmpty() {
        // Returns false while the view has not been built, so "empty" is only reported for a real,
        // loaded list.
        return mAdapter != null && CommonUtil.isEmpty(mAdapter.getList());
    }

    @Override
    public void onEmptyError() {
        // A retry from the empty state, like one from the error state, reloads from the first
        // page.
        new LoadDataTask(1).start(BillContent.class);
    }

    @Override
    public void onError() {
        new LoadDataTask(1).start(BillContent.class);
    }

    @Override
    public void onMore() {
        // Loading more is skipped while the list is empty and while there is no cursor or the
        // cursor is -1.
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        if (mContent == null || mContent.last_pos == -1) {
            return;
        } else {
            new LoadDataTask(2).start(BillContent.class);
        }

    }

    @Override
    public void onRefresh() {
        new LoadDataTask(1).start(BillContent.class);
    }

    private class LoadDataTask extends GsonRequestWrapper<BillContent> {
        // 1: 刷新, 2: 加载更多
        private int mLoadType = 2;

        /**
         * The constructor always overwrites the default of 2; callers pass 1 to refresh and 2 to
         * load more.
         */
        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 1) {
                // The loading status is shown only when no rows are on screen, so a refresh keeps
                // existing rows visible.
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mContext.getRefer());
                }
                mListView.setHideFooter();
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("billType", StringUtil.isNull(mBillType) ? "" : mBillType);
            pb.append("size", 20);
            // A refresh omits start so the server begins at the first page; a load-more sends the
            // previous response's last_pos.
            if (mContent != null && mLoadType != 1) {
                pb.append("start", mContent.last_pos);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_USER_BILL);
        }

        @Override
        protected void onSuccess(BillContent response) {
            // The cursor is replaced even by a null response, which then blocks onMore until the
            // next refresh succeeds.
            mContent = response;
            if (mLoadType == 1) {
                mListView.refreshComplete();
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, mContext.getRefer());
            }
            mListView.loadMoreComplete();

            if (mContent != null && !CommonUtil.isEmpty(mContent.bills)) {
                mListView.setVisibility(View.VISIBLE);
                //账单记录已全部加载的情况 或 第一次请求加载完所有数据时
                if (mContent.last_pos == -1 || (mLoadType == 1 && mContent.bills.size() < 20)) {
                    mListView.setHideFooter();
                } else {
                    mListView.setShowFooter();
                }
                if (mLoadType == 1) {
                    mAdapter.setList(mContent.bills);
                } else {
                    mAdapter.addAll(mContent.bills);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                //当前列表没有数据
                mListView.setHideFooter();
                //首次进入的情况
                if (mLoadType == 1 && mAdapter.getCount() == 0) {
                    mListView.setVisibility(View.GONE);
                    // The empty page is split into a real empty list and a lost connection, which
                    // gets the network error status instead.
                    if (NetworkUtil.isConnected(mContext)) {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mContext.getRefer());
                    } else {
                        mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mContext.getRefer());
                    }
                }
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Dropping the cursor stops onMore until a refresh succeeds again.
            mContent = null;
            mListView.setHideFooter();
            mListView.refreshComplete();
            // Error states replace the list only when nothing is on screen; otherwise existing
            // rows stay and only the footer is hidden.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                if (NetworkUtil.isConnected(mContext)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, mContext.getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR, mContext.getRefer());
                }
            }
            mListView.loadMoreComplete();
        }

        @Override
        protected void onAuthFailure(int errorCode) {
        }
    }

    /**
     * 清除消费记录数据(type为all则清除全部记录，否则清除单条记录)
     */
    public void clearBillData(final String type, final BillRecord record) {
        if (!mContext.isFinishing()) {
            if (!NetworkUtil.isConnected(mContext)) {
                CommonUtil.showToast(mContext.getResources().getString(R.string.net_error));
                return;
            }
            // Nothing is sent when type is not "all" and record is null, so the single-record
            // branch below always has a record.
            if ("all".equals(type) || record != null) {
                final ProgressDialog dialog = MProgressDialog.dialog(mContext, "正在删除记录...");
                // The dialog cannot be cancelled; every callback dismisses it while the activity
                // is alive, so it closes on success, error and auth failure alike.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                new GsonRequestWrapper<ResultInfoContent>() {
                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().CLEAR_USER_RECORD_URL;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        ArrayMap<String, String> params = PostParams.getPostParams();
                        params.put("billType", StringUtil.isNull(mBillType) ? "" : mBillType);
                        params.put("delType", type);
                        if (!"all".equals(type)) {
                            // A single deletion also sends the record's id; "all" sends only the
                            // type.
                            params.put("delId", record.id);
                        }
                        return params;
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent response) {
                        if (!mContext.isFinishing()) {
                            dialog.dismiss();
                            if (response == null) {
                                CommonUtil.showToast("删除记录失败");
                            } else if (response.success) {
                                if ("all".equals(type)) {
                                    clearAllBillRecord();
                                } else {
                                    // The record is removed locally only if it is still in the
                                    // adapter's list.
                                    if (record != null && mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList()) && mAdapter.getList().contains(record)) {
                                        mAdapter.getList().remove(record);
                                        mAdapter.notifyDataSetChanged();
                                        if (CommonUtil.isEmpty(mAdapter.getList())) {
                                            mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mContext.getRefer());
                                        } else if (mAdapter.getList().size() < 20) {
                                            if (mContent != null && mContent.last_pos > 0) {
                                                mContent.last_pos--;
                                            }
                                            onMore();
                                        }
                                    }
                                }
                            } else {
                                CommonUtil.showToast(StringUtil.isNotNull(response.msg) ? response.msg : "删除记录失败");
                            }
                        }
                    }

                    @Override
                    protected void onError(int errorCode, VolleyError error) {
                        if (!mContext.isFinishing()) {
                            dialog.dismiss();
                            CommonUtil.showToast("删除记录失败");
                        }
                    }

                    @Override
                    protected void onAuthFailure(int errorCode) {
                        if (!mContext.isFinishing()) {
                            dialog.dismiss();
                            CommonUtil.showToast("删除记录失败");
                        }
                    }
                }.start(Request.Method.POST, ResultInfoContent.class);
            }
        }
    }

    //删除一条消费记录
    @Override
    public void deleteRecord(final BillRecord record) {
        // The dialog is reused, but both listeners are set again on every call, so the confirm
        // button always deletes the record passed this time.
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setMessage("确认删除这条记录？");
        mCommonDialog.setCancelListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.hidDialog();
            }
        });
        mCommonDialog.setPositiveListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.hidDialog();
                // "single" is sent as delType, which makes the request include this record's id.
                clearBillData("single", record);
            }
        });
        // The dialog is not shown once the activity is finishing.
        if (!mContext.isFinishing()) {
            mCommonDialog.showDialog();
        }
    }
}
