/*
 * Shows a paged list of the users in a live session's chat group, fetched from GROUP_MEMBER_LIST
 * 20 at a time by chatroomId, with pull-to-refresh, load-more and a LoadStatusView. It also shows
 * entry points to the forbid-user and kick-member screens, chosen by whether the session user is
 * the live creator or the live's guardian; visibility is worked out again before every load. The
 * host must be an AvLiveActivity, since onAttach casts to it and the adapter and the launched
 * screens use it. First-page loads replace or clear the rows and next-page loads append,
 * continuing from last_pos in the previous UserFaceContent.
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
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.im.content.UserFaceContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveForbidUserActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveKickMemberActivity;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.popwindow.live.adapter.OnLineMemberListAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

public class OnLineMemberFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener{

    /**
     * Set in onAttach; the cast means the fragment only works inside an AvLiveActivity.
     */
    private AvLiveActivity mContext;
    private OnLineMemberListAdapter mAdapter;
    /**
     * Last response received; its last_pos is the next-page cursor. It is not cleared on refresh
     * because a first page always sends start 0.
     */
    private UserFaceContent mContent;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private View mRootView;
    private Live mLive;
    /**
     * Read from the Session once in initView and reused by every later visibility check.
     */
    private UserInfo mUserInfo;
    private View mForbidList;
    private View mKickMemberList;

    /**
     * The Live travels under "extra_live" in the arguments bundle so that onCreate can read it
     * back after the fragment is recreated.
     */
    public static OnLineMemberFragment getInstance(Live live) {
        OnLineMemberFragment memberFragment = new OnLineMemberFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live",live);
        memberFragment.setArguments(bundle);
        return memberFragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = (AvLiveActivity) context;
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
        // onCreateView.
        if(mRootView == null) {
            initView();
            getData(1);
        }
        return mRootView;
    }

    @Override
    public void refreshData() {
        // Unlike the broker list, existing rows stay on screen until the new first page replaces
        // them.
        getData(1);
    }

    private void initView() {
        mRootView = View.inflate(mContext,R.layout.live_online_list_view,null);
        mUserInfo = Session.getInstance().getCurUserInfo();
        mListView = (ScrollOverListView)mRootView.findViewById(R.id.online_member_listview);
        // No remove listener is passed, and the "paudience" refer makes removeItem return early
        // after dropping the item and notifying the list.
        mAdapter = new OnLineMemberListAdapter(mContext,null,getRefer(),mLive);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mListView.setShowHeader();
        mStatusView = (LoadStatusView)mRootView.findViewById(R.id.lsv_status);
        mStatusView.setLoadErrorListener(this);

        mForbidList = mRootView.findViewById(R.id.forbid_list);
        mKickMemberList = mRootView.findViewById(R.id.kick_member_list);
        mForbidList.setOnClickListener(this);
        mKickMemberList.setOnClickListener(this);
        // Both entry views must exist before this call, since every branch sets their visibility.
        isShowForbidAndKickList();
    }

    /**
     * The creator sees both entries; a non-creator whose uid equals guardianship.uid sees only
     * forbid; anyone else, or any missing live, anchor, anchor uid or user uid, sees neither. For
     * example, a non-creator matching the guardian uid gets forbid VISIBLE and kick GONE.
     */
    private void isShowForbidAndKickList() {
        if (mLive != null &&  mUserInfo!=null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid) && StringUtil.isNotNull(mUserInfo.uid)) {
            if (mUserInfo.isLiveCreater) {
                mForbidList.setVisibility(View.VISIBLE);
                mKickMemberList.setVisibility(View.VISIBLE);
            }else {
                if(mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid) && mLive.guardianship.uid.equals(mUserInfo.uid)){
                    mForbidList.setVisibility(View.VISIBLE);
                    mKickMemberList.setVisibility(View.GONE);
                }else {
                    mForbidList.setVisibility(View.GONE);
                    mKickMemberList.setVisibility(View.GONE);
                }
            }
        }else {
            mForbidList.setVisibility(View.GONE);
            mKickMemberList.setVisibility(View.GONE);
        }
    }

    private String getRefer() {
        // "paudience" makes the adapter's removeItem skip its listener, and it is also passed to
        // the status view and the forbid-user screen.
        return "paudience";
    }

    @Override
    public void onRefresh() {
        // Pull-down is ignored until initView has created the adapter.
        if(mAdapter != null) {
            getData(1);
        }
    }

    @Override
    public void onMore() {
        // A last_pos of -1 means no more pages, and without a prior response there is no cursor to
        // continue from.
        if(mContent != null && -1 != mContent.last_pos) {
            mListView.setShowFooter();
            getData(2);
        }
    }

    @Override
    public void onError() {
        // Retrying from the status view, whether after an error or an empty result, always reloads
        // from the first page.
        getData(1);
    }

    @Override
    public void onEmptyError() {
        getData(1);
    }

    private void getData(int type) {
        // Visibility is re-checked before each request, using the UserInfo captured in initView
        // rather than a fresh Session read.
        isShowForbidAndKickList();
        new LoadDataTask(type).start(UserFaceContent.class);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is matched by identity against the two entry views.
        if (view == mForbidList) {
            LiveForbidUserActivity.invoke(mContext,mLive,getRefer());
        }else if(view == mKickMemberList){
            LiveKickMemberActivity.invoke(mContext,mLive);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<UserFaceContent> {

        // 1: first load, 2: load more
        private int mLoadType = 2;
        public LoadDataTask(int type) {
            super();
            mLoadType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading status appears only for a first page into an empty list, so a refresh
            // does not cover rows already shown.
            if(mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
            }
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // groupId is left out of the query when the live has no chatroomId.
            if(mLive != null && StringUtil.isNotNull(mLive.chatroomId)) {
                pb.append("groupId",mLive.chatroomId);
            }
            pb.append("size",20);    //每页数量
            // A first page starts at 0; a next page continues from the previous last_pos, so
            // last_pos 20 gives start=20. This reads mContent, which onMore checks for null.
            pb.append("start",mLoadType==1?0:mContent.last_pos);    //最后一个最后位置
            pb.append("withOwner",0);    //是否需要带上群主信息
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().GROUP_MEMBER_LIST);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            // An auth failure is handled the same way as a network error: indicators stop, the
            // footer is hidden, and the status depends on whether rows exist and on connectivity.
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
        protected void onError(int errorCode, VolleyError error) {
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
        protected void onSuccess(UserFaceContent resp) {
            // mContent is replaced even by a null response, which then makes onMore stop paging.
            mContent = resp;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }
            if (resp != null && !CommonUtil.isEmpty(resp.userFaces)) {
                if(mLoadType == 1) {
                    mAdapter.setList(resp.userFaces);
                }else {
                    mAdapter.addAll(resp.userFaces);
                }
                mAdapter.notifyDataSetChanged();
            }else if(mAdapter != null && mLoadType == 1){
                mAdapter.getList().clear();
                mAdapter.notifyDataSetChanged();
            }
            // The empty status overrides the completion status set above whenever the adapter ends
            // up with no rows.
            if (mAdapter != null && CommonUtil.isEmpty(mAdapter.getList())) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }
            setFooter(resp);
        }

        private void setFooter(UserFaceContent content) {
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
