/*
 * Shows a paged list of members kicked from a live session. getInstance() packs the Live and a
 * refer string into the arguments, and onCreate() unpacks them. onCreateView() builds the view
 * once and loads the first page. getData() checks its inputs and starts a LoadDataTask, which
 * builds the request from the load type and the last response. On success the task replaces or
 * appends the adapter list, then updates the status view and footer. Pull-down, error retries and
 * refreshData() reload from the start; onMore() and removeItem() fetch the next page using
 * mContent.
 */
package com.belvilor.android.vertical_streetdance.live.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

/**
 * 直播踢出成员列表
 */
public class LiveKickMemberFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener,OnLineMemberListAdapter.RemoveItemListener {

    private BaseActivity mContext;
    private View mRootView;
    private OnLineMemberListAdapter mAdapter;
    private ScrollOverListView mListView;
    private LoadStatusView mStatusView;
    /**
     * The last successful response, possibly null. Its last_pos is the offset for the next page,
     * and -1 means there are no more pages.
     */
    private UserFaceContent mContent;
    private Live mLive;
    /**
     * Also chooses the request type ("live_kick" gives "only", anything else gives "forever");
     * when empty, getData() does nothing.
     */
    private String mRefer;

    public static LiveKickMemberFragment getInstance(Live live, String refer) {
        LiveKickMemberFragment fragment = new LiveKickMemberFragment();
        Bundle bundle = new Bundle(2);
        bundle.putSerializable("extra_live", live);
        bundle.putString("source_refer", refer);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = (BaseActivity)context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLive = (Live) getArguments().getSerializable("extra_live");
        mRefer = getArguments().getString("source_refer");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view recreation, so the list and its loaded data survive,
        // and only the first call loads data.
        if (mRootView == null) {
            initView();
            getData(1);
        }
        return mRootView;
    }

    @Override
    public void refreshData() {
        getData(1);
    }

    private void initView(){
        mRootView = View.inflate(mContext, R.layout.live_kick_list_view, null);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.online_member_listview);
        mAdapter = new OnLineMemberListAdapter(mContext, this,mRefer,mLive);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);
    }

    @Override
    public void onRefresh() {
        if (mAdapter != null) {
            getData(1);
        }
    }

    @Override
    public void onMore() {
        // Loads more only after a successful response that is not the last page. A null response
        // leaves mContent null and stops paging.
        if (mContent != null && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            getData(2);
        }
    }

    @Override
    public void onError() {
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    // loadType: 1 刷新, 2 加载更多
    private void getData(int loadType) {
        if (mLive == null || StringUtil.isNull(mLive.lsid) || StringUtil.isNull(mRefer)) {
            return;
        }
        new LoadDataTask(loadType).start(UserFaceContent.class);
    }

    @Override
    public void removeItem(int pos) {
        // When removals have emptied the list, it shows the empty status if the server reported
        // the end; otherwise it fetches the next page to refill. This relies on mContent having
        // been set by an earlier successful load.
        if(mAdapter!=null&&CommonUtil.isEmpty(mAdapter.getList())){
            if(mContent.last_pos == -1){
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,mRefer);
            }else {
                onMore();
            }
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent>{

        /**
         * The default is always overwritten by the constructor; 1 means refresh and 2 means load
         * more.
         */
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // Load-more reads mContent.last_pos, which the guard in onMore() keeps non-null. For
            // example, a last_pos of 20 requests items from 20 onward, 20 per page.
            pb.append("start", mLoadType == 1 ? 0 : mContent.last_pos);
            pb.append("lsid", mLive.lsid);
            pb.append("type",  "live_kick".equals(mRefer) ? "only":"forever");
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().KICK_MEMBER_LIST);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // The status changes only when nothing is listed: a connected device shows empty,
            // otherwise a network error.
            if (mAdapter.getList() == null || mAdapter.getList().size() <= 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR,mRefer);
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            // Both the refresh and load-more indicators are stopped whichever load failed, and
            // existing items stay visible.
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION,mRefer);
            } else {
                mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR,mRefer);
            }
        }

        @Override
        protected void onSuccess(UserFaceContent response) {
            mContent = response;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // A refresh first clears any error or empty overlay; the check below puts the empty
            // status back if the list stays empty.
            if(mLoadType == 1){
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION,mRefer);
            }
            // An empty response clears old entries only on a refresh; an empty load-more page
            // leaves the list as it was.
            if (response == null || CommonUtil.isEmpty(response.userFaces)) {
                if (mAdapter != null && mLoadType == 1 && mAdapter.getList() != null) {
                    mAdapter.getList().clear();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                if(mLoadType == 1){
                    mAdapter.setList(response.userFaces);
                }else {
                    mAdapter.addAll(response.userFaces);
                }
                mAdapter.notifyDataSetChanged();
            }
            if(CommonUtil.isEmpty(mAdapter.getList())){
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY,mRefer);
            }
            setFooter(response);
        }

        private void setFooter(UserFaceContent mUserFaceContent) {
            // The footer is hidden when there is no response or when last_pos is -1, meaning the
            // end was reached.
            if (mUserFaceContent == null || mUserFaceContent.last_pos == -1) {
                mListView.setHideFooter();//隐藏到底提示
            } else {
                mListView.setShowFooter();
            }
        }
    }
}
