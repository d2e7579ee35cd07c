/*
 * An abstract fragment for lists with pull-to-refresh and load-more. On attach it keeps the host
 * BaseActivity and lets the subclass read extras. It builds the list view once and asks the
 * subclass's presenter for the first page. Presenter callbacks fill the adapter: mLoadType decides
 * between replacing (1) and appending (2), and the other flag stops further paging. Pull gestures,
 * retries and filter taps go to the subclass hooks. mVideosCache holds the selected items behind
 * select-all and delete. A BaseViewPageActivity host is told to update its select status after
 * each change.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.presenter.BasePresenter;
import com.belvilor.android.vertical_streetdance.presenter.PresenterListener;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseViewPageActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.DownLoadVideoHeaderView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.HListView;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.QuickReturnListView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 上下拉、列表加载的fragment
 * @param <T>
 */
public abstract class BaseSOLVFragment<T> extends BaseFragment
        implements PresenterListener<T>, ScrollOverListView.OnPullDownListener, HListView.OnItemClickListener,
        LoadStatusView.OnLoadErrorListener {

    /**
     * The view is kept across view recreation, so the list and adapter are built only once per
     * fragment instance.
     */
    protected View mRootView;

    protected DownLoadVideoHeaderView mDownLoadVideoHeaderView;

    protected QuickReturnListView mListView;

    protected LoadStatusView mStatusView;

    protected AbsCardAdapter mAdapter;

    protected BaseActivity mContext;

    protected BasePresenter mPresenter;
    // 加载控制  1：第一页或刷新 2：更多
    protected int mLoadType;

    //页面来源
    protected String mRefer;

    protected ProgressDialog mProgressDialog;

    //是否不能再加载更多
    protected boolean mCanNotLoadMore;

    /**
     * These are the items currently selected. They are filled by onSelectAll and cleared on
     * refresh and filter change. showDelDialog refuses to proceed while this list is empty.
     */
    protected List<T> mVideosCache = new ArrayList<T>();

    /**
     * This is cleared in showDelDialog when every item is selected.
     */
    protected String mTopicId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mContext = (BaseActivity) activity;
        // This runs in onAttach, before onCreateView, so subclass extras are available when
        // initView and getRefer run.
        getExtras();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {

        // Only the first call inflates the view and starts the initial load. Later calls return
        // the kept view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_base_solv_view, container, false);
            initView(mRootView);
        }

        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned for reuse.
        ViewGroup vg = (ViewGroup) mRootView.getParent();
        if (vg != null) {
            vg.removeView(mRootView);
        }

        return mRootView;
    }
    
    protected void initView(View rootView) {
        // The refer is cached here for isSelectAll and onSelectAll. Other methods call getRefer()
        // directly.
        mRefer = getRefer();
        mListView = (QuickReturnListView) rootView.findViewById(R.id.lv_my_kept);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) rootView.findViewById(R.id.lsv_status);

        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);

        // Only the refer "pmym_f" gets the download header. It is added before setAdapter, which
        // older ListView versions require.
        if ("pmym_f".equals(getRefer())) {
            mDownLoadVideoHeaderView = new DownLoadVideoHeaderView(mContext);
            mListView.addHeaderView(mDownLoadVideoHeaderView);
        }
        mAdapter = setAdapter();
        mListView.setAdapter(mAdapter);

        // The presenter comes from the subclass and must not be null, because getData is called on
        // it right away.
        mPresenter = getPresenter();  //子类重写以适应不同的presenter
        // The first request counts as a page-one load, so its result replaces the adapter
        // contents.
        mLoadType = 1;
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mContext.getRefer());

        mPresenter.getData(this, getRefer());

    }

    protected abstract AbsCardAdapter setAdapter();

    protected abstract BasePresenter getPresenter();

    protected abstract String getRefer();

    protected void getExtras() {
    }

    @Override
    public void onEmpty() {
        // An empty response is treated as "no data" and also stops paging.
        setLoadStatus(true, true);
        // The title action is hidden only when the list is actually empty.
        if (mAdapter != null && CommonUtil.isEmpty(mAdapter.getList())) {
            hideTitleAction();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onProvideVideos(List<T> t, boolean other) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // Non-empty data refreshes the list and shows the title action. For example, after a
        // refresh (type 1) returns 20 items and a load-more (type 2) returns 10 more, the adapter
        // holds 30.
        if (!CommonUtil.isEmpty(t)) { //服务器返回数据不为空
            setLoadStatus(false, other);
            if (mLoadType == 1) {
                mAdapter.setList(t);
            } else {
                mAdapter.addAll(t);
            }
            mAdapter.notifyDataSetChanged();
            showTitleAction();

        } else {  //服务器返回数据为空，隐藏titilebar的编辑按钮
            hideTitleAction();
            setLoadStatus(true, other);
        }

        //更新底部状态栏
        if (mContext instanceof BaseViewPageActivity) {
            ((BaseViewPageActivity) mContext).updataSelectStatus();
        }
    }

    public void showTitleAction() {

    }

    public void hideTitleAction() {

    }

    /**
     * The other flag both blocks onMore, through mCanNotLoadMore, and hides the footer, so paging
     * stops once the server signals the end.
     */
    protected void setLoadStatus(boolean isNoData, boolean other) {
        setLoadStatus(isNoData);
        mCanNotLoadMore = other;
        if (other) {
            mListView.setHideFooter();
        } else {
            mListView.setShowFooter();
        }
    }

    public void setLoadStatus(boolean isNoData) {
        //数据返回后结束列表的加载更多和刷新状态
        mListView.loadMoreComplete();
        mListView.refreshComplete();

        // When data is missing, an active edit mode in the host is switched by setEditMode, so
        // editing does not go on over an emptied list.
        if (isNoData) {
            if (mContext instanceof BaseViewPageActivity && ((BaseViewPageActivity) mContext).isEditMode) {
                ((BaseViewPageActivity) mContext).setEditMode();

            }
            // A page-one load or an already empty list is cleared, and an empty or error state is
            // shown depending on connectivity. An empty load-more keeps the existing rows. For
            // example, with 20 rows and type 2, the status becomes completion and the rows stay.
            if (CommonUtil.isEmpty(mAdapter.getList()) || mLoadType == 1) {
                mAdapter.clean();
                mAdapter.notifyDataSetChanged();
                if (NetworkUtil.isConnected(mContext)) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
                } else {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_DATA_ERROR, getRefer());
                }
            } else {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
        } else {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
        }
    }

    @Override
    public void onRefresh() {
        // Refresh is ignored until the fragment is attached and its view built.
        if (mContext == null || mRootView == null) {
            return;
        }
        // The selection is dropped, because a refresh replaces the rows it pointed to.
        mVideosCache.clear();
        //防止Activity被销毁时候再发请求报错
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        if (mContext instanceof BaseViewPageActivity) {
            ((BaseViewPageActivity) mContext).updataSelectStatus();
        }

        // The type is set before the request so the response replaces rather than appends.
        mLoadType = 1;
        onDataRefresh();
    }

    @Override
    public void onMore() {
        // Pages are requested only while the server has not signalled the end. A blocked request
        // leaves mLoadType unchanged.
        if (!mCanNotLoadMore) {
            mLoadType = 2;
            onDataMore();

            if (mContext instanceof BaseViewPageActivity) {
                ((BaseViewPageActivity) mContext).updataSelectStatus();
            }
        }

    }

    @Override
    public void onItemClick(View v, int position) {
        // A filter change clears both the selection and the visible rows before the new data is
        // fetched, so old rows never mix with filtered ones.
        mVideosCache.clear();
        mAdapter.clean();
        mAdapter.notifyDataSetChanged();
        if (mContext instanceof BaseViewPageActivity) {
            ((BaseViewPageActivity) mContext).updataSelectStatus();
        }
        //请求数据
        getFilterData();

    }

    /**
     * 筛选时切换对应的topic样式
     */
    protected abstract void changeTopicFilter();

    /**
     * 有tab的列表下拉加载更多
     */
    protected abstract void onDataMore();

    /**
     * 有tab的列表下拉刷新
     */
    protected abstract void onDataRefresh();

    /**
     * 获得筛选数据
     */
    protected abstract void getFilterData();

    // 取逗号分隔的cid中的第一个
    private static String getTopCid(Object object) {
        String cid = "";
        if (object instanceof Video) {
            cid = ((Video) object).cid;
        } else if (object instanceof PlayList) {
            cid = ((PlayList) object).cid;
        } else {
            if (object instanceof CardContent.Card) {
                if (((CardContent.Card) object).video != null) {
                    cid = ((CardContent.Card) object).video.cid;
                }
            }
        }
        // A null cid becomes an empty string, and so does an object that is not a Video, PlayList
        // or Card with a video.
        cid = StringUtil.isNull(cid) ? "" : cid;
        // For example, "12,34" gives index 2 and returns "12", while "56" gives index 2 (its
        // length) and returns "56".
        int index = cid.contains(",") ? cid.indexOf(",") : cid.length();
        return cid.substring(0,index);
    }

    /**
     * Duplicate top cids collapse in the set. Objects without a cid all add the single entry "".
     */
    private HashSet<String> getTopCidsByObjs(List objects) {
        String topCid;
        HashSet<String> topCids = new HashSet<>();

        for (Object object : objects) {
            topCid = getTopCid(object);
            topCids.add(topCid);
        }
        return topCids;
    }

    public List<T> getVideosCache() {
        return mVideosCache;
    }

    public AbsCardAdapter getAdapter() {
        return mAdapter;
    }

    public boolean isSelectAll() {
        boolean isAllSelected;
        // For "pmym_f", all are selected when the selection size equals the adapter count and is
        // greater than zero.
        if ("pmym_f".equals(mRefer)) {
            isAllSelected = (mVideosCache.size() > 0 && (mVideosCache.size() == mAdapter.getCount()));
            return isAllSelected;
        }
        if (mAdapter == null) {
            isAllSelected = false;
        } else {
            int videoCount = 0;
            // Otherwise, only Cards with a video or a qudian count as selectable. For example,
            // with 6 rows, 4 of them such Cards, and 4 selected, this returns true.
            for (Object obj : mAdapter.getList()) {
                if ((obj instanceof CardContent.Card)
                        && (((CardContent.Card) obj).video != null || ((CardContent.Card) obj).qudian != null)) {
                    videoCount++;
                }
            }
            isAllSelected = mVideosCache.size() > 0 && videoCount == mVideosCache.size();
        }
        return isAllSelected;
    }


    @Override
    public void onEmptyError() {
        // Both retry paths show the loading state and re-run the full refresh.
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
        onRefresh();
    }

    @Override
    public void onError() {
        mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, mRefer);
        onRefresh();
    }

    /**
     * 全选功能
     */
    public void onSelectAll(boolean selectAll) {
        if (selectAll) {
            mVideosCache.clear();
            // Select-all mirrors the counting rule in isSelectAll, so after it runs isSelectAll
            // returns true whenever any selectable row exists.
            if (!"pmym_f".equals(mRefer)) {
                for (Object obj : mAdapter.getList()) {
                    if ((obj instanceof CardContent.Card)
                            && (((CardContent.Card) obj).video != null || ((CardContent.Card) obj).qudian != null)) {
                        // The cast is unchecked. The items are Cards and are stored as T.
                        mVideosCache.add((T) obj);
                    }
                }  //全选逻辑
            } else {
                mVideosCache.addAll(mAdapter.getList());
            }
        } else {
            mVideosCache.clear();
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showDelDialog() {
        // With nothing selected, the method shows a toast and stops without a dialog.
        if (mVideosCache == null || mVideosCache.size() == 0) {
            CommonUtil.showToast(mContext, "请选择视频", Toast.LENGTH_SHORT);
            return;
        }
        // The first call creates the dialog through MProgressDialog. Later calls reshow the
        // existing one if it is hidden.
        if (mProgressDialog == null) {
            mProgressDialog = MProgressDialog.dialog(mContext, "正在删除视频数据");
        } else if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Selecting everything clears mTopicId.
        if (isSelectAll()) {
            mTopicId = null;
        }
    }

    /**
     * 删除功能
     */
    public void onDelVideo() {
        showDelDialog();
        // The type is reset so the next response replaces the list instead of appending to it.
        mLoadType = 1;  //点击删除后重置加载状态
    }

    @Override
    public void onProvideTopics(List<Topic> topics) {
    }

    /**
     * @return true:显示头部  false:不显示头部
     */
    public boolean isShowHeaderView() {
        return true;
    }


}
