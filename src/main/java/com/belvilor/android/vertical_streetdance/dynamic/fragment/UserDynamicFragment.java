/*
 * Shows a paged feed of posts in a pull-to-refresh list, lets the user publish a new post with a
 * photo, and lets them comment on a post from a bottom input box. Every load goes through
 * LoadDataTask. Type 1 fetches from position 0, replaces the list and merges in locally pending
 * posts; any other type continues from mContent.last_pos and appends. mContent holds the last
 * server page and is shared by paging, delete handling and the pending-post merge. The
 * isSendDynamic flag decides whether a camera or crop result (request codes 130 and 131) goes to
 * the publish flow or to the comment view.
 */
package com.belvilor.android.vertical_streetdance.dynamic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.comment.view.CommentSendView;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.dynamic.ui.DynamicMessageListActivity;
import com.belvilor.android.vertical_streetdance.dynamic.ui.UploadDynamicActivity;
import com.belvilor.android.vertical_streetdance.dynamic.view.DynamicMsgTipView;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.MainLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.fragments.BaseAdFragment;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

/**
 * Serves as the list's pull, move and scroll-top listener, the status view's retry listener, the
 * adapter's post-action listener and the comment view's send listener.
 */
public class UserDynamicFragment extends BaseAdFragment implements View.OnClickListener, LoadStatusView.OnLoadErrorListener,
        ScrollOverListView.OnPullDownListener, ScrollOverListView.OnMoveTouchListener, ScrollOverListView.OnScrollTopListener, DynamicActionListener, CommentSendView.SendCommentListener {
    /**
     * Checked by onRefresh to skip a refresh; each LoadDataTask callback sets it back to false.
     */
    public boolean isLoading;
    /**
     * Set from the arguments in onCreate and replaced by onFragmentResume; sent with the
     * page-start analytics event.
     */
    public long mRseq;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    /**
     * Last page returned by the server. Its last_pos is the start of the next page, and -1 means
     * there are no more pages. It is null before the first success or after a null response.
     */
    private CardContent mContent;
    private HomeAdapter mAdapter;
    private String mDynamicPicPath;//动态图片
    private ImageView mSendDynamicIv; // 发表动态
    /**
     * Set to true by startUploadDynamic and to false by dynamicSendComment; onActivityResult reads
     * it for codes 130 and 131.
     */
    private boolean isSendDynamic;// 是否是动态（用于区分评论）
    private DynamicMsgTipView mDynamicTipView;
    private RelativeLayout mSendCommentRLayout;// 评论输入区域布局
    private CustomRelativeLayout mContextRLayout;
    private CommentSendView mCommentSendView;// 发表评论试图
    /**
     * Comes from the adapter through dynamicSendComment. The size-change listener uses it, and a
     * value of zero turns that scroll off.
     */
    private int mDistance;// 距离
    /**
     * Reloaded at the start of every type-1 load; null while logged out.
     */
    private List<CardContent.Card> mLocalDynamicCards;// 本地待发送的数据
    private MainLiveActivity mActivity;
    private ChooseCoverPopupWindow mChooseCoverPopupWindow;

    /**
     * Stores the value under "rseq", which onCreate reads back, so the fragment must be built
     * through this method for getArguments() to be non-null.
     */
    public static UserDynamicFragment getInstance(long resq) {
        UserDynamicFragment fragment = new UserDynamicFragment();
        Bundle bundle = new Bundle(1);
        bundle.putLong("rseq", resq);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a MainLiveActivity, or attaching throws
        // ClassCastException.
        mActivity = (MainLiveActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRseq = getArguments().getLong("rseq");
    }

    /**
     * Tag passed to analytics, the adapter, the status view and every activity this fragment
     * opens.
     */
    public String getFragmentRefer() {
        return "plive_tab_like";
    }

    /**
     * Updates mRseq before logging, so the page-start event carries the new value.
     */
    public void onFragmentResume(String refer, String source, long rseq) {
        mRseq = rseq;
        Analytics.getInstance().onPageStart("refer:" + getFragmentRefer(), "ptype:" + refer, "source:" + source, "rseq:" + rseq);
        onFragmentResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated. It is detached from
        // its old parent first because a View can have only one parent, and returning it while
        // still attached would make the new add throw.
        if (mRootView == null) {
            initView();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Loads the first page here if already visible; the inherited isSetVisibleHintLoaded flag
        // stops setUserVisibleHint from loading it a second time.
        if (getUserVisibleHint()) {
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        return mRootView;
    }

    /**
     * 设置用户是否可见
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isVisible() is false before the view is attached, so an early hint leaves the first load
        // to onCreateView.
        if (!isSetVisibleHintLoaded && isVisibleToUser && isVisible()) {//第一次可见时加载数据
            requestLoadData(1);
            isSetVisibleHintLoaded = true;
        }
        checkSendDynamicStatus();
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Shows the publish button only for a current user who is not a sid user and has a bound
     * mobile number; it does nothing before initView has run.
     */
    public void checkSendDynamicStatus() {
        if (mSendDynamicIv != null) {
            UserInfo ui = Session.getInstance().getCurUserInfo();
            if (ui != null && !ui.isSidUser() && StringUtil.isNotNull(ui.bindMobile)) {
                mSendDynamicIv.setVisibility(View.VISIBLE);
            } else {
                mSendDynamicIv.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        mRootView = LayoutInflater.from(mActivity).inflate(R.layout.layer_user_dynamic_list, null);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.home_list);
        mListView.setShowHeader();
        mContextRLayout = (CustomRelativeLayout) mRootView.findViewById(R.id.ll_context);
        mSendDynamicIv = (ImageView) mRootView.findViewById(R.id.iv_send_dynamic);

        mSendCommentRLayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_send_comment);
        mCommentSendView = (CommentSendView) mRootView.findViewById(R.id.view_comment_send);
        mCommentSendView.setCommentType("dynamic");
        mDynamicTipView = (DynamicMsgTipView) mRootView.findViewById(R.id.v_dynamic_tip);
        // The adapter reports deletes and comment taps back through DynamicActionListener, which
        // lands in dynamicDeleteSuccess and dynamicSendComment.
        mAdapter = new HomeAdapter(mActivity, getFragmentRefer());
        mAdapter.setDynamicActionListener(this);
        mListView.setAdapter(mAdapter);
        checkSendDynamicStatus();
        registerListeners();
    }

    private void registerListeners() {
        mListView.setOnScrollTopListener(this);
        mListView.setOnMoveTouchListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mSendDynamicIv.setOnClickListener(this);
        mDynamicTipView.setOnClickListener(this);
        mSendCommentRLayout.setOnClickListener(this);
        mCommentSendView.setCommentActionListener(this);
        // The visibility changes are posted to the UI thread's queue, so they run after the
        // CustomRelativeLayout callback returns.
        mContextRLayout.setSoftInputMethodListener(new CustomRelativeLayout.SoftInputMethodListener() {
            @Override
            public void onSoftChange(final boolean isShow) {
                mSendCommentRLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the keyboard opens, the comment box is revealed if hidden and the
                        // publish button is hidden. When it closes, the tab bar is restored if
                        // nested in MainTabActivity, the comment box is reset and hidden, and the
                        // button's visibility is recomputed.
                        if (isShow) {// 显示键盘
                            if (mSendCommentRLayout.getVisibility() == ViewGroup.GONE) {
                                mCommentSendView.setVisibility(ViewGroup.VISIBLE);
                                mSendCommentRLayout.setVisibility(ViewGroup.VISIBLE);
                            }
                            mSendDynamicIv.setVisibility(View.GONE);
                        } else { // 隐藏键盘
                            if (mActivity.getParent() != null) {
                                ((MainTabActivity) mActivity.getParent()).showTabView(true);
                            }
                            if (mSendCommentRLayout.getVisibility() == ViewGroup.VISIBLE) {
                                mCommentSendView.resetCommentStatus();
                                mSendCommentRLayout.setVisibility(ViewGroup.GONE);
                            }
                            checkSendDynamicStatus();
                        }
                    }
                });
            }
        });
        mContextRLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(final int value) {
                // Scrolls only when both values are positive. Example: mDistance 1500, value 600,
                // screen height 1920 and 40dp equal to 120px give 1500+600+20-(1920-120) = 320px,
                // scrolled over 200ms.
                if (value > 0 && mDistance > 0) {
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.smoothScrollBy(mDistance + value + 20 - (ScreenUtil.getScreenHeight(mActivity) - ScreenUtil.dip2px(mActivity, 40)), 200);
                        }
                    });
                }
            }
        });
    }

    /**
     * 动态状态更新的时候，刷新视图
     */
    public void refreshDynamicStatus(boolean isSend) {
        // Only redraws the rows from the adapter's current data; no request is made.
        if (mRootView != null && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 调用了切换用户
     */
    public void doSwitchProfileSuccess() {
        // Empties the list at once so the previous user's posts are not shown while the first page
        // reloads.
        if (mRootView != null && mListView != null && mAdapter != null) {
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
            requestLoadData(1);
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the message list, zeroes the stored unread-message count and hides the tip.
        if (v == mDynamicTipView) {
            DynamicMessageListActivity.invoke(mActivity, getFragmentRefer());
            PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count", 0);
            updateDynamicMsgTip();
        } else if (v == mSendCommentRLayout) {
            // A tap on the area around the comment box closes it.
            mSendCommentRLayout.setVisibility(View.GONE);
            mCommentSendView.setVisibility(View.GONE);
        } else if (v == mSendDynamicIv) {
            startUploadDynamic();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results that arrive before the view exists or while the host is finishing.
        if (mRootView == null || mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 129: // 从相册中选择图片
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        CommonUtil.showToast(mActivity, "选择图片失败，请重新选择", Toast.LENGTH_SHORT);
                    } else {
                        // A gallery result has only a Uri, so the crop screen gets an empty path.
                        startPhotoZoom(uri, "");
                        LogUtil.d("choose dynamic pic = " + uri.getPath());
                    }
                }
                break;
            case 130: // 从相机中获取的图片
                // Code 130 is also used by the comment view. The camera writes to the
                // mDynamicPicPath set before launch, and the existence check rejects a capture
                // that produced no file.
                if (isSendDynamic) {
                    if (!StringUtil.isNull(mDynamicPicPath) && new File(mDynamicPicPath).exists()) {
                        LogUtil.d("choose dynamic pic = " + mDynamicPicPath);
                        startPhotoZoom(Uri.fromFile(new File(mDynamicPicPath)), mDynamicPicPath);
                    } else {
                        CommonUtil.showToast(mActivity, "选择图片失败，请重新选择！", Toast.LENGTH_SHORT);
                    }
                } else {
                    if (mCommentSendView != null) {
                        mCommentSendView.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
            case 131: // 裁剪后的图片
                if (data != null) {
                    if (isSendDynamic) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // The crop screen returns the file path under "crop_img_path". It is
                            // kept in mDynamicPicPath and handed to the upload screen.
                            mDynamicPicPath = bundle.getString("crop_img_path");
                            UploadDynamicActivity.invoke(mActivity, mDynamicPicPath, getFragmentRefer());
                        }
                    } else {
                        if (mCommentSendView != null) {
                            mCommentSendView.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
                break;
        }

    }

    /**
     * 跳转至裁剪页面
     */
    private void startPhotoZoom(Uri uri, String path) {
        CropActivity.invoke(mActivity, uri, path, false, true);
    }

    /**
     * 刷新
     */
    @Override
    public void refreshData() {
        // With an empty list it requests the first page directly. Otherwise it scrolls to the top
        // and puts the list into its refresh state.
        if (mRootView != null) {
            Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
            if (mAdapter != null) {
                if (mAdapter.getCount() == 0) {
                    requestLoadData(1);
                } else {
                    mListView.setSelection(0);
                    mListView.update2RefreshStatus();
                }
            }
        }
    }

    /**
     * 请求动态互动视频数据
     */
    public void requestLoadData(int type) {
        // Type 1 means first page and replace; any other value means next page and append. Each
        // call creates and starts a new task.
        new LoadDataTask(type).start(CardContent.class);
    }

    @Override
    public void listScrollTop() {
    }

    @Override
    public void onMoveUp() {
        // An upward move hides the unread tip with its animation.
        if (mDynamicTipView != null && mDynamicTipView.getVisibility() == View.VISIBLE) {
            mDynamicTipView.animHideView();
        }
    }

    @Override
    public void onMoveDown() {
    }

    @Override
    public void dynamicDeleteSuccess(String trId) {
        // After a delete, a list still holding fewer than 20 items (the page size) asks for the
        // next page to fill up; an empty list reloads. onMore fetches only when last_pos is not
        // -1.
        if (!CommonUtil.isEmpty(mAdapter.getList()) && mContent != null) {
            if (mAdapter.getList().size() < 20) {
                onMore();
            }
        } else {
            refreshData();
        }
    }

    @Override
    public void dynamicSendComment(DynamicInfo dynamicInfo, int distance) {
        // Switches to comment mode so codes 130 and 131 reach the comment view, and hides the
        // host's tab bar while the box is open.
        isSendDynamic = false;
        mDistance = distance;
        if (mActivity.getParent() != null) {
            ((MainTabActivity) mActivity.getParent()).showTabView(false);
        }
        mSendCommentRLayout.setVisibility(View.VISIBLE);
        if (mCommentSendView != null) {
            mCommentSendView.setDynamicInfo(dynamicInfo);
            mCommentSendView.setVisibility(View.VISIBLE);
        }
    }

    public void updateDynamicMsgTip() {
        // Hides the tip only while the host activity is not stopped.
        if (mActivity != null && !mActivity.isOnStop() && mDynamicTipView != null) {
            mDynamicTipView.setVisibility(View.GONE);
        }
    }

    /**
     * 清除未读动态数
     */
    private void clearDynamicCount() {
        // Resets the unread post count and notifies the main handler with UPDATE_DATA_TIP_COUNT, when that
        // handler exists.
        PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", 0);
        if (WaquApplication.getInstance().getMainMessageHandler() != null) {
            WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.UPDATE_DATA_TIP_COUNT);
        }
    }

    private class LoadDataTask extends GsonRequestWrapper<CardContent> {
        /**
         * Always overwritten by the constructor.
         */
        private int mLoadType = 2;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // Starts at 0 for a first-page load or before any page has arrived, and otherwise at
            // the server-given last_pos. The page size of 20 matches the thresholds in
            // dynamicDeleteSuccess and onSuccess.
            if (mContent == null || mLoadType == 1) {
                pb.append("start", 0);
            } else {
                pb.append("start", mContent.last_pos);
            }
            // Sent as the string "true".
            pb.append("onlyAnchor",String.valueOf(true));
            pb.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNATIC_DATA_GET_URL);
        }

        @Override
        protected void onPreExecute() {
            // A first-page load hides the footer, clears the unread count and snapshots the
            // pending local posts before the request, so the merge in onSuccess uses that
            // snapshot. The loading status shows only when nothing is displayed.
            if (mLoadType == 1) {
                mListView.setHideFooter();
                mAdapter.notifyDataSetChanged();
                clearDynamicCount();
                setLocalDynamicData();
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getFragmentRefer());
                }
            }
        }

        @Override
        protected void onAuthFailure(int errorNo) {
            // Only clears the loading flag.
            isLoading = false;
        }

        @Override
        protected void onError(int errorNo, VolleyError error) {
            isLoading = false;
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The error status replaces the list only when a first-page load fails with nothing
            // shown. Empty means connected but failed, and network error means offline.
            if (mLoadType == 1 && mAdapter.getCount() == 0) {
                mStatusView.setStatus(NetworkUtil.isConnected(mActivity) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR, getFragmentRefer());
            }
        }

        @Override
        protected void onSuccess(CardContent content) {
            isLoading = false;
            // Replaced even by a null response, so onMore afterwards hides the footer instead of
            // paging.
            mContent = content;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (mLoadType == 1) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getFragmentRefer());
            }
            // An empty first page clears the list and shows the empty status. An empty next page
            // keeps the rows already shown and only hides the footer.
            if (mContent == null || CommonUtil.isEmpty(mContent.cards)) {
                mListView.setHideFooter();
                if (mLoadType == 1) {
                    //清除旧数据
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getFragmentRefer());
                }
            } else {
                if(!CommonUtil.isEmpty(mContent.topics)) {
                    // Topics in the response are passed to Keeper.saveTopic.
                    Keeper.saveTopic(mContent.topics, true);
                }
                if (mLoadType == 1) {
                    // mBaiduAdMap comes from BaseAdFragment and is cleared along with the list on
                    // a full reload.
                    mBaiduAdMap.clear();
                    mAdapter.clean();
                    // The merge runs before setList so that pending posts are already at the head
                    // of the cards handed to the adapter.
                    addLocalDynamicData(mContent.cards);
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();
                if (mLoadType == 1) {
                    mListView.setSelection(0);
                }
                // The footer shows only with at least 20 rows and more pages left. Example: a
                // first page of 12 cards hides it, and so does last_pos -1.
                if (mAdapter.getCount() >= 20 && mContent.last_pos != -1) {
                    mListView.setShowFooter();
                } else {
                    mListView.setHideFooter();
                }
            }
        }

    }


    /**
     * 设置本地待发送动态的数据
     */
    private void setLocalDynamicData() {
        // Pending posts come from DynamicActionController only for a logged-in session.
        if (Session.getInstance().isLogined()) {
            mLocalDynamicCards = DynamicActionController.getInstance().getSendDynamicList();
        } else {
            mLocalDynamicCards = null;
        }
    }

    /**
     * 添加本地待发送的数据
     */
    private void addLocalDynamicData(List<CardContent.Card> cardList) {
        // Each pending post is matched against the server cards of type "trend" by trId. A match
        // means it is already published: its tuwen is marked publishStatus 0, saved through
        // DynamicPicDao and not inserted. A post with no match is inserted at index 0, so local
        // [A, B] ends as [B, A, ...server cards].
        if (!CommonUtil.isEmpty(cardList)
                && !CommonUtil.isEmpty(mLocalDynamicCards)) {
            for (CardContent.Card ld : mLocalDynamicCards) {
                boolean isAdd = true;
                for (CardContent.Card cd : cardList) {
                    if ("trend".equals(cd.ct) && cd.trend != null && cd.trend.trId.equals(ld.trend.trId)) {
                        isAdd = false; // 去重
                        if (ld.trend != null && ld.trend.tuwen != null) {
                            ld.trend.tuwen.publishStatus = 0;// 已经发布成功
                            DaoManager.getDao(DynamicPicDao.class).update(ld.trend.tuwen);
                        }
                        break;
                    }
                }
                if (isAdd) {
                    mContent.cards.add(0, ld);
                }
            }
        }
    }

    /**
     * 发布动态
     */
    private void startUploadDynamic() {
        // Continues only when loginAndBindPhone returns false.
        boolean needLogined = LiveUtil.loginAndBindPhone(mActivity, 0, getFragmentRefer(), null,
                mActivity.getString(R.string.login_tip_upload_video), "upload", "play_video");
        if (!needLogined) {
            isSendDynamic = true;
            // The popup is built once and reused, and its camera listener is attached only when it
            // is created.
            if(mChooseCoverPopupWindow == null) {
                mChooseCoverPopupWindow = new ChooseCoverPopupWindow(mActivity);
                mChooseCoverPopupWindow.setOnSelectFromCameraListener(new ChooseCoverPopupWindow.OnSelectFromCameraListener() {
                    @Override
                    public void onSelectFromCamera()  {
                        // Builds a timestamped file in the live cover directory and passes it as
                        // EXTRA_OUTPUT. The path is kept in the field so the code-130 handler can
                        // find the photo without relying on the returned intent.
                        mDynamicPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
                        File photoFile = new File(mDynamicPicPath);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        mActivity.startActivityForResult(intent, 130);
                    }
                });
            }
            mChooseCoverPopupWindow.show();
        }
    }

    @Override
    public void commentSendSuccess(boolean isAudit) {
        // On a successful comment, only the input area is hidden.
        mSendCommentRLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        // Retrying from the error status reloads the first page.
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    @Override
    public void onRefresh() {
        // Skipped while isLoading is true or before the view exists.
        if (mRootView != null) {
            if (!isLoading) {
                Analytics.getInstance().event("refresh", "refer:" + getFragmentRefer(), "ntype:2");
                if (mAdapter != null) {
                    requestLoadData(1);
                }
            }
        }
    }

    @Override
    public void onMore() {
        // Pages on only while the last response has a last_pos other than -1; otherwise the footer
        // is hidden.
        if (mContent != null) {
            if (mContent.last_pos != -1) {
                requestLoadData(2);
            } else {
                mListView.setHideFooter();
            }
        } else {
            mListView.setHideFooter();
        }
    }

    /**
     * 更新动态的评论量
     */
    public void updateAttentionPl() {
        // Goes through refreshData, so comment counts are updated by reloading or refreshing the
        // whole list.
        if (mRootView != null && mAdapter != null) {
            refreshData();
        }
    }
}
