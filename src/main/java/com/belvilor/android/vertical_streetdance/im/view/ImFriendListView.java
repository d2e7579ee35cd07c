/*
 * Shows the current user's mutual-follow list as a custom view that works either as a full screen
 * or as a panel inside a live room, chosen by the flag passed to initView. initView must run
 * before loadData, because the load callbacks and the click and broadcast handlers all read the
 * adapter it creates. loadData starts a Gson request whose callbacks drive the pull-down list, the
 * load-status view and the letter side bar. While the view is attached, a local broadcast receiver
 * removes a row when a follow broadcast reports that the user is no longer a friend. Row clicks
 * open chat or a profile, either by launching an activity or, in live mode, through the presenter
 * set with setLiveMsgActionListener.
 */
package com.belvilor.android.vertical_streetdance.im.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.im.adapter.ImFriendSortAdapter;
import com.belvilor.android.vertical_streetdance.im.content.ImFriendContent;
import com.belvilor.android.vertical_streetdance.im.model.ImFriend;
import com.belvilor.android.vertical_streetdance.im.presenter.LiveMsgActionPresenter;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.im.widget.sidebar.SideBar;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.LivePortraitActivity;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.BaseTitleBar;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.util.Iterator;
import java.util.List;

/**
 * Implements every listener its child widgets need, so one object handles retries,
 * pull-to-refresh, title clicks, row clicks, side-bar letters and the follow-broadcast callback.
 */
public class ImFriendListView extends RelativeLayout implements LoadStatusView.OnLoadErrorListener,
        ScrollOverListView.OnPullDownListener, View.OnClickListener, AdapterView.OnItemClickListener,
        SideBar.OnLetterChangedListener, ReceiverCallBack{
    private BaseTitleBar mTitleBar;
    private ScrollOverListView mListView;
    private ImFriendSortAdapter mAdapter;
    private LoadStatusView mStatusView;
    private SideBar mWaveSideBar;
    /**
     * Passed unchanged to the adapter, the status view and each launched screen.
     */
    private String mRefer;
    private boolean mInLive;//当前是直播间里面的互相关注

    private AttendReceiver mAttendReceiver;

    /**
     * The three constructors run the same inflate-and-wire steps, so a change to the setup has to
     * be made in all of them.
     */
    public ImFriendListView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_im_friend_list, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.mTitleContent.setText("互相关注");
        mTitleBar.mImageSearch.setVisibility(GONE);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
        TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);
        mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
        // The side bar reports touched letters to onTouchingLetterChanged and shows the current
        // letter in the tip TextView.
        mWaveSideBar.setOnLetterChangedListener(this);
        mWaveSideBar.setLetterTip(letterTipTv);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
    }

    public ImFriendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_im_friend_list, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.mTitleContent.setText("互相关注");
        mTitleBar.mImageSearch.setVisibility(GONE);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
        TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);
        mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
        mWaveSideBar.setOnLetterChangedListener(this);
        mWaveSideBar.setLetterTip(letterTipTv);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImFriendListView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_im_friend_list, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.title_bar);
        mTitleBar.mTitleContent.setText("互相关注");
        mTitleBar.mImageSearch.setVisibility(GONE);
        mStatusView = (LoadStatusView) findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) findViewById(R.id.lv_relate_pl_of_pl);
        TextView letterTipTv = (TextView) findViewById(R.id.tv_letter_tip);
        mWaveSideBar = (SideBar) findViewById(R.id.side_bar);
        mWaveSideBar.setOnLetterChangedListener(this);
        mWaveSideBar.setLetterTip(letterTipTv);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnPullDownListener(this);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 外部初始化
     */
    public void initView(boolean inLive, String refer) {
        // Sets the mode and creates a new adapter; calling it again discards the rows already
        // loaded.
        mInLive = inLive;
        mRefer = refer;
        mAdapter = new ImFriendSortAdapter(getContext(), mRefer);
        mListView.setAdapter(mAdapter);
        mListView.setShowHeader();
        // In live mode the side bar stays hidden for good; otherwise onSuccess and the empty path
        // toggle it.
        mWaveSideBar.setVisibility(inLive ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is created on each attach, and the matching detach unregisters it, so
        // attach and detach calls stay paired.
        mAttendReceiver = new AttendReceiver(this);
        // Registers only for the local "attend_receiver" action, the same action
        // onReceiverCallBack checks before it handles an intent.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mAttendReceiver,
                new IntentFilter("attend_receiver"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAttendReceiver);
        }
    }

    /**
     * 加载数据
     */
    public void loadData() {
        new LoadFriendsTask().start(ImFriendContent.class);
    }

    @Override
    public void onError() {
        loadData();
    }

    @Override
    public void onEmptyError() {
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Does nothing, because the friend list is fetched in a single request with no paging.
     */
    @Override
    public void onMore() {
    }

    /**
     * 更新UI状态
     */
    private void setLoadStatus(int status) {
        mStatusView.setStatus(status, mRefer);
    }


    private LiveMsgActionPresenter mListener;

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        this.mListener = listener;
    }


    @Override
    public void onClick(View v) {
        // In live mode the presenter closes the panel, and nothing happens if none was set;
        // otherwise the context is cast to Activity and finished, so outside live mode the view
        // has to sit in an Activity.
        if (v == mTitleBar.mImageLogo) {
            if (mInLive) {
                if (mListener != null){
                    mListener.closeFriendView();
                }
            } else {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * 获取好友列表
     */
    private class LoadFriendsTask extends GsonRequestWrapper<ImFriendContent> {

        /**
         * Builds a GET URL from ParamBuilder's parameter list and the friend-list endpoint; no
         * parameter is added for a particular user.
         */
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                    WaquAPI.getInstance().FRIEND_LIST_URL);
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading state only when the list is empty, so a pull-down refresh keeps
            // the existing rows on screen.
            if (mAdapter.getCount() == 0) {
                setLoadStatus(LoadStatusView.Status.STATUS_LOADING);
            }
            mListView.setHideFooter();
        }

        @Override
        protected void onAuthFailure(int errCode) {
            // Ends the refresh, keeps existing rows if there are any, and shows the toast asking
            // the user to log in again in every case.
            mListView.refreshComplete();
            setLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
            if (mAdapter.getCount() == 0) {
                setLoadStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
            }
            CommonUtil.showToast(getContext(), "请重新登录", Toast.LENGTH_SHORT);
        }

        @Override
        protected void onSuccess(ImFriendContent response) {
            mListView.refreshComplete();
            // The completion status is set before the result is checked; an empty result with an
            // empty adapter then replaces it with the empty or network-error status, picked by
            // connectivity.
            setLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
            mListView.loadMoreComplete();
            // A non-empty result replaces the adapter's whole list through setList; it is not
            // appended.
            if (response != null && !CommonUtil.isEmpty(response.friends)) {
                if (!mInLive) {
                    mWaveSideBar.setVisibility(VISIBLE);
                }
                mListView.setHideFooter();
                mAdapter.setList(response.friends);
                mAdapter.notifyDataSetChanged();
            } else {
                mListView.setHideFooter();
                // An empty or null result keeps old rows if some are already shown, for example
                // after a refresh that comes back empty.
                if (mAdapter.getCount() == 0) {
                    mWaveSideBar.setVisibility(GONE);
                    setLoadStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
                }
            }
        }

        @Override
        protected void onError(int errCode, VolleyError error) {
            // Same handling as the empty result: rows already shown stay, and only an empty
            // adapter switches to the empty or network-error status.
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            setLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
            mListView.setHideFooter();

            if (mAdapter.getCount() == 0) {
                setLoadStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
            }
        }
    }


    /**
     * 响应 onLetterChanged()事件
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // Lowercases the touched letter before matching. For example, with first letters [a, a,
        // b], touching "B" gives "b" and position 2, and the selection becomes header count plus
        // 2.
        int position = getPosForLetter(s.toLowerCase());
        // -1 means no friend starts with that letter, so the list does not move.
        if (position != -1) {
            mListView.setSelection(mListView.getHeaderViewsCount() + position);
        }
    }

    /**
     * 根据首字母返回对应的项目位置
     *
     * @param sort_key 首字母
     * @return 项目位置
     */
    private int getPosForLetter(String sort_key) {
        // Linear scan that returns the index of the first friend whose first letter exactly equals
        // the key, or -1. This points at the start of a letter's block only if the adapter's list
        // is already grouped by letter.
        int firstPosition = -1;
        List<ImFriend> imFriendList = mAdapter.getList();
        for (int position = 0, count = imFriendList.size(); position < count; position++) {
            ImFriend imFriend = imFriendList.get(position);
            String firstLetter = imFriend.getFirstLetter();

            if (sort_key.equals(firstLetter)) {
                firstPosition = position;
                break;
            }

        }
        return firstPosition;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // ListView positions include header rows, so the header count is subtracted. With one
            // header, position 3 maps to list index 2.
            int headerCount = mListView.getHeaderViewsCount();
            ImFriend imFriend = mAdapter.getList().get(position - headerCount);

            // The current user's own row opens a profile: a user card in a live room, or the
            // personal center screen otherwise.
            if (Session.getInstance().isCurrentUser(imFriend.uid)) {
                if (mInLive) {
                    showUserCard(imFriend.uid);
                } else {
                    PersonalCenterActivity.invoke(getContext(), imFriend.uid, mRefer);
                }
            } else {
                // Other rows open chat with a UserInfo built from the row's uid, nickname and
                // avatar.
                UserInfo userInfo = new UserInfo();
                userInfo.uid = imFriend.uid;
                userInfo.nickName = imFriend.nickName;
                userInfo.picAddress = imFriend.picAddress;
                if (mInLive) {
                    if (mListener != null) {
                        mListener.openChatDetail(userInfo);
                    }
                } else{
                    ChatDetailActivity.invoke(getContext(), userInfo, mRefer);
                }
            }

            // Logged only when no exception was thrown earlier in the method.
            Analytics.getInstance().event("btncli", "type:chat");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /* 显示用户资料
     */
    private void showUserCard(String uid) {
        // Fetches the user's live profile asynchronously, and the listener acts when the result
        // arrives.
        UserInfoTask userInfoTask = new UserInfoTask(getContext(), uid, new UserInfoTask
                .LiveUserInfoListener() {
            @Override
            public void getUserInfoFail() {
                CommonUtil.showToast(getContext(), "获取用户信息失败", Toast.LENGTH_SHORT);
            }

            @Override
            public void getUserInfoSuccess(LiveUserInfoContent liveUserInfoContent) {

                if (liveUserInfoContent == null || liveUserInfoContent.anchor == null) {
                    return;
                }
                try {
                    UserInfo loginUserInfo = Session.getInstance().getUserInfo();
                    // Users for whom isSidUser is true never see the profile card.
                    if (loginUserInfo.isSidUser()) {
                        //默认用户不展示用户资料
                        return;
                    }

                    // Guard and anchor uids default to empty strings and are filled only when the
                    // live object supplies non-empty values.
                    String mGuardUid = "";
                    String mLiveAnchorUid = "";

                    Live mLive = null;
                    //从直播间获取当前直播对象
                    if (getContext() != null) {
                        // Casts the context to AvLiveActivity, so this works only inside that
                        // activity. showUserCard is reached only in live mode, and a failed cast
                        // is caught and logged below.
                        mLive = ((AvLiveActivity)getContext()).getLive();
                    }

                    if (mLive != null) {
                        if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                            mGuardUid = mLive.guardianship.uid;
                        }
                        if (StringUtil.isNotNull(mLive.uid)) {
                            mLiveAnchorUid = mLive.uid;
                        }
                    }

                    // The live session id is passed as an empty string when no live object is
                    // available.
                    LivePortraitActivity.invoke(getContext(), liveUserInfoContent.anchor, mGuardUid, mLiveAnchorUid,
                            mLive == null ? "" : mLive.lsid, loginUserInfo.isLiveCreater, mRefer, "chat");

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
        userInfoTask.start(LiveUserInfoContent.class);
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        // Acts only when the broadcast carries an anchor marked as not a friend and the adapter
        // already holds rows.
        if (intent != null) {
            String action = intent.getAction();
            if ("attend_receiver".equals(action)) {
                Anchor anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
                if (anchor != null && !anchor.isFriend
                        && mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
                    // Removes the first row whose uid matches the anchor uid, through the iterator
                    // of the list getList returns, then refreshes the adapter and stops. Later
                    // rows with the same uid stay.
                    Iterator<ImFriend> iterator = mAdapter.getList().iterator();
                    while (iterator.hasNext()) {
                        ImFriend imFriend = iterator.next();
                        if (imFriend.uid.equals(anchor.uid)) {
                            iterator.remove();
                            if (CommonUtil.isEmpty(mAdapter.getList())) {
                                // When the last friend is removed, the view switches to the empty
                                // status, the same status shown for an empty result while
                                // connected.
                                mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, mRefer);
                            }
                            mAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }


}
