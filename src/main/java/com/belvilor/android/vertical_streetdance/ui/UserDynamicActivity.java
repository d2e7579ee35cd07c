/*
 * Shows a paged feed of cards for either the signed-in user or another user passed in as an
 * Anchor, loaded by LoadDataTask into a HomeAdapter on a ScrollOverListView. Pull-down, load-more,
 * error retries, deletions and upload broadcasts all end in requestLoadData: type 1 restarts from
 * position 0 and replaces the list, and type 2 continues from last_pos of the previous response
 * kept in mContent. isCurrentUser, settled in initAttentionView, decides whether the attention
 * button, the send button, the suid parameter and the merge of locally sent posts apply. Posting
 * runs camera or gallery, then crop, then UploadDynamicActivity, and isSendDynamic tells
 * onActivityResult whether a result belongs to that flow or to the comment box.
 */
package com.belvilor.android.vertical_streetdance.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.DynamicPicDao;
import com.belvilor.android.framework.store.model.Anchor;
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
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.CropActivity;
import com.belvilor.android.vertical_streetdance.live.txy.widget.CustomRelativeLayout;
import com.belvilor.android.vertical_streetdance.popwindow.ChooseCoverPopupWindow;
import com.belvilor.android.vertical_streetdance.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.ui.widget.ScrollOverListView;

import java.io.File;
import java.util.List;

/**
 * Acts as the listener for its own list, status view, comment box, follow task and feed items, so
 * every callback works on the same fields.
 */
public class UserDynamicActivity extends BaseActivity implements DynamicActionListener,
        View.OnClickListener, LoadStatusView.OnLoadErrorListener,  ScrollOverListView.OnPullDownListener,
        ScrollOverListView.OnMoveTouchListener, ScrollOverListView.OnScrollTopListener,
        AttendMediaTask.AttendMediaListener, CommentSendView.SendCommentListener {
    private HomeAdapter mAdapter;
    private LoadStatusView mStatusView;
    private ScrollOverListView mListView;
    private String mSourceRefer;

    private RelativeLayout mSendCommentRLayout;
    private CustomRelativeLayout mContextRLayout;

    private CommentSendView mCommentSendView;
    private ChooseCoverPopupWindow mChooseCoverPopupWindow;

    /**
     * Last response from LoadDataTask; null until a load succeeds, and its last_pos is the start
     * of the next page, with -1 meaning no further page.
     */
    private CardContent mContent;

    /**
     * Cleared in every LoadDataTask callback and checked by onRefresh before a new refresh.
     */
    public boolean isLoading;
    /**
     * True while a post is being prepared; results for request codes 130 and 131 then go to the
     * posting flow instead of the comment box.
     */
    private boolean isSendDynamic;
    private ImageView mSendDynamicIv;
    private DynamicMsgTipView mDynamicTipView;

    /**
     * Locally stored sent posts, taken before a refresh and merged into its result by
     * addLocalDynamicData.
     */
    private List<CardContent.Card> mLocalDynamicCards;
    private DynamicPublishReceiver mDynamicReceiver;

    private Anchor mAnchor;
    /**
     * Stays true unless initAttentionView finds a usable anchor for someone else.
     */
    private boolean isCurrentUser = true;
    /**
     * Distance reported by the item whose comment box was opened; the keyboard resize handler uses
     * it to scroll that item into view.
     */
    private int mDistance;
    public long mRseq;
    /**
     * File path of the image being posted: the camera output path at first, then the cropped image
     * path.
     */
    private String mDynamicPicPath;

    /**
     * The extras written here are read back in initView and initAttentionView; the anchor only
     * matters when sourceRefer is "puser_h".
     */
    public static void invoke(Context context, String sourceRefer, Anchor anchor) {
        Intent intent = new Intent(context, UserDynamicActivity.class);
        intent.putExtra("source_refer", sourceRefer);
        intent.putExtra("extra_anchor", anchor);
        context.startActivity(intent);
    }

    /**
     * Views must exist before updateDynamicMsgTip and registerListeners touch them, and the first
     * full load (type 1) runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableAnalytics(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_dynamic_view);

        initView();

        updateDynamicMsgTip();

        registerListeners();

        requestLoadData(1);
    }


    /**
     * mSourceRefer is read first because initAttentionView depends on it.
     */
    private void initView() {
        mSourceRefer = getIntent().getStringExtra("source_refer");
        mTitleBar.mImageSearch.setVisibility(View.GONE);
        mTitleBar.mTitleContent.setVisibility(View.VISIBLE);

        initAttentionView();

        mTitleBar.mTitleContent.setText("动态");

        mTitleBar.mActionAttention.setOnClickListener(this);

        mStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

        mListView = (ScrollOverListView) findViewById(R.id.home_list);
        mListView.setShowHeader();

        mContextRLayout = (CustomRelativeLayout) findViewById(R.id.ll_context);
        mSendCommentRLayout = (RelativeLayout) findViewById(R.id.rlayout_send_comment);
        mSendDynamicIv = (ImageView) findViewById(R.id.iv_send_dynamic);
        mDynamicTipView = (DynamicMsgTipView) findViewById(R.id.v_dynamic_tip);
        mCommentSendView = (CommentSendView) findViewById(R.id.view_comment_send);
        mCommentSendView.setCommentType("dynamic");

        mAdapter = new HomeAdapter(mContext, getRefer());
        mAdapter.setDynamicActionListener(this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The anchor is used only when it carries both a uid and a picture address; in every other
     * case isCurrentUser keeps its default true, so the page acts as the viewer's own feed.
     */
    private void initAttentionView() {
        if ("puser_h".equals(mSourceRefer)) {
            mAnchor = (Anchor) getIntent().getSerializableExtra("extra_anchor");
            if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid) && StringUtil.isNotNull(mAnchor.picAddress)) {
                isCurrentUser = Session.getInstance().isCurrentUser(mAnchor.uid);
                if (isCurrentUser) {
                    mTitleBar.mActionAttention.setVisibility(View.GONE);
                } else {
                    mTitleBar.mActionAttention.setVisibility(View.VISIBLE);
                    mTitleBar.setCircleImageView(mAnchor.picAddress);
                    updateAttendStatus();
                }
            }
        }
    }

    /**
     * The send button is checked again on each resume, and a page-start event is logged each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        checkSendDynamicStatus();

        Analytics.getInstance().onPageStart("refer:" + getRefer(),
                "source:" + mSourceRefer, "rseq:" + getReferSeq());
    }

    private void checkSendDynamicStatus() {
        if(isCurrentUser) {
            mSendDynamicIv.setVisibility(View.VISIBLE);
        } else {
            mSendDynamicIv.setVisibility(View.GONE);
        }
    }

    /**
     * The three local broadcasts are registered here and unregistered in onDestroy.
     */
    private void registerListeners() {
        mDynamicReceiver = new DynamicPublishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_start_upload_dynamic_success");
        intentFilter.addAction("action_upload_dynamic_success");
        intentFilter.addAction("action_upload_dynamic_fail");
        LocalBroadcastManager.getInstance(this).registerReceiver(mDynamicReceiver, intentFilter);
        mListView.setOnScrollTopListener(this);
        mListView.setOnMoveTouchListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mSendDynamicIv.setOnClickListener(this);
        mDynamicTipView.setOnClickListener(this);
        mSendCommentRLayout.setOnClickListener(this);
        mCommentSendView.setCommentActionListener(this);

        mContextRLayout.setSoftInputMethodListener(new CustomRelativeLayout.SoftInputMethodListener() {

            @Override
            public void onSoftChange(final boolean showSoft) {
                // The visibility changes are posted so they run later on the view's thread rather
                // than inside the layout callback. A shown keyboard reveals the comment bar and
                // hides the send button; a hidden keyboard resets the comment input and brings the
                // button back.
                mSendCommentRLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        if (showSoft) {
                            if (mSendCommentRLayout.getVisibility() == View.GONE) {
                                mCommentSendView.setVisibility(View.VISIBLE);
                                mSendCommentRLayout.setVisibility(View.VISIBLE);
                            }
                            mSendDynamicIv.setVisibility(View.GONE);

                        } else {
                            if (mSendCommentRLayout.getVisibility() == View.VISIBLE) {
                                mCommentSendView.resetCommentStatus();
                                mSendCommentRLayout.setVisibility(View.GONE);
                            }
                            mSendDynamicIv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        mContextRLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {

            @Override
            public void onSizeChanged(final int h) {
                // Runs only after a comment box has been opened, since mDistance is zero until
                // dynamicSendComment sets it.
                if (h > 0 && mDistance > 0) {
                    mListView.post(new Runnable() {

                        @Override
                        public void run() {
                            // Scrolls so the item sits just above the resized area. For example,
                            // with mDistance 1500, h 600, a screen height of 1920 and 40dp equal
                            // to 120px, it scrolls 1500+600+20-(1920-120) = 320px over 200ms.
                            mListView.smoothScrollBy(mDistance + h + 20 - (ScreenUtil.getScreenHeight(mContext)
                                    - ScreenUtil.dip2px(mContext, 40.0F)), 200);
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getRefer() {
        return "puser_dynamic";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDynamicReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDynamicReceiver);
        }
    }

    /**
     * Opening the message list zeroes the stored unread count, so the next updateDynamicMsgTip
     * call hides the tip. A tap on the comment backdrop closes the comment box without sending.
     */
    @Override
    public void onClick(View v) {
        if (v == mDynamicTipView) {
            DynamicMessageListActivity.invoke(mContext, getRefer());
            PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_msg_count", 0);
            updateDynamicMsgTip();
        } else if (v == mSendCommentRLayout) {
            mSendCommentRLayout.setVisibility(View.GONE);
            mCommentSendView.setVisibility(View.GONE);
        } else if (v == mTitleBar.mActionAttention) {
            if (mAnchor != null) {
                new AttendMediaTask().doAction(mContext, mAnchor, getRefer(), this);
            }
        } else if (v == mSendDynamicIv) {
            startUploadDynamic();
        }
    }

    /**
     * 开始上传动态
     */
    private void startUploadDynamic() {
        // Goes on only when loginAndBindPhone returns false. The popup is built once and reused.
        // Its camera choice writes to a timestamped file in the live cover folder and requests
        // code 130.
        if (!LiveUtil.loginAndBindPhone(mContext, LoginControllerActivity.TYPE_LOGIN_NO_CANCLE, getRefer(), null,
                mContext.getString(R.string.login_tip_upload_video), "upload", "play_video")) {
            // Marks the posting flow so the camera and crop results below are not passed to the
            // comment box.
            isSendDynamic = true;
            if (mChooseCoverPopupWindow == null) {
                mChooseCoverPopupWindow = new ChooseCoverPopupWindow(this);
                mChooseCoverPopupWindow.setOnSelectFromCameraListener(() -> {
                    mDynamicPicPath = FileHelper.getLiveCoverDir() + System.currentTimeMillis() + ".jpg";
                    File photoFile = new File(mDynamicPicPath);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(intent, 130);
                });
            }
            mChooseCoverPopupWindow.show();
        }
    }

    private void startPhotoZoom(Uri uri, String cropImgPath) {
        CropActivity.invoke(this, uri, cropImgPath, false, true);
    }

    /**
     * Does nothing while finishing or for any result other than RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isFinishing()){
            return;
        }
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                // A gallery Uri is cropped with an empty output path; a missing Uri only shows a
                // toast.
                case 129: // 本地选取
                    if (null != data) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            CommonUtil.showToast("选择图片失败，请重新选择");
                            break;
                        }
                        startPhotoZoom(uri, "");
                        LogUtil.d("choose dynamic pic = " + uri.getPath());
                    }
                    break;
                // Code 130 is shared with the comment box, so isSendDynamic picks the receiver.
                // The camera file must exist before cropping starts.
                case 130:
                    if (isSendDynamic) {
                        if (StringUtil.isNull(mDynamicPicPath) || !(new File(mDynamicPicPath).exists())) {
                            CommonUtil.showToast("选择图片失败，请重新选择！");
                            break;
                        }
                        LogUtil.d("choose dynamic pic = " + mDynamicPicPath);
                        startPhotoZoom(Uri.fromFile(new File(mDynamicPicPath)), mDynamicPicPath);
                    } else {
                        if (mCommentSendView != null) {
                            mCommentSendView.onActivityResult(requestCode, resultCode, data);
                        }
                    }
                    break;
                // The cropped image's path comes from the "crop_img_path" extra and is passed on
                // to the upload screen.
                case 131:
                    if (null != data) {
                        if (isSendDynamic) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                mDynamicPicPath = extras.getString("crop_img_path");
                                UploadDynamicActivity.invoke(this, mDynamicPicPath, getRefer());
                            }
                        } else {
                            if (mCommentSendView != null) {
                                mCommentSendView.onActivityResult(requestCode, resultCode, data);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

    }

    @Override
    public void onAttendMediaSuccess() {
        updateAttendStatus();
    }

    /**
     * Reads mAnchor.isFocus, so mAnchor must be non-null; both callers ensure this, through the
     * check in initAttentionView and the mAnchor guard on the attention click.
     */
    public void updateAttendStatus() {
        if (mAnchor.isFocus) {
            mTitleBar.mActionAttention.setText(R.string.app_btn_attended);
            mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_third_main));
            mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn_sel);
        } else {
            mTitleBar.mActionAttention.setText(R.string.app_btn_attend);
            mTitleBar.mActionAttention.setTextColor(getResources().getColor(R.color.text_color_white));
            mTitleBar.mActionAttention.setBackgroundResource(R.drawable.bg_attention_btn);
        }
    }

    /**
     * Each call starts a new task: 1 restarts from position 0, and 2 fetches the page after
     * mContent.last_pos.
     */
    public void requestLoadData(int type) {
        new LoadDataTask(type).start(CardContent.class);
    }


    /**
     * Reaching the top re-checks the unread tip, but only while it is hidden.
     */
    @Override
    public void listScrollTop() {
        if (mDynamicTipView != null && mDynamicTipView.getVisibility() != View.VISIBLE) {
            updateDynamicMsgTip();
        }
    }

    @Override
    public void onMoveUp() {
        if (mDynamicTipView != null && mDynamicTipView.getVisibility() == View.VISIBLE) {
            mDynamicTipView.animHideView();
        }
    }

    @Override
    public void onMoveDown() {
    }

    /**
     * Reloads fully when nothing is loaded. Otherwise it tops up a short list: with 20 loaded and
     * one deleted, 19 is below the page size of 20, so onMore asks for the next page when last_pos
     * is not -1.
     */
    @Override
    public void dynamicDeleteSuccess(String tId) {
        if(CommonUtil.isEmpty(mAdapter.getList()) || mContent == null){
            onRefresh();
        } else {
            if(mAdapter.getList().size() < 20) {
                onMore();
            }
        }
    }

    /**
     * Clears isSendDynamic so camera and crop results go to the comment view, and stores the
     * item's distance for the keyboard scroll.
     */
    @Override
    public void dynamicSendComment(final DynamicInfo dynamicInfo, int distance) {
        isSendDynamic = false;
        mDistance = distance;
        mSendCommentRLayout.setVisibility(View.VISIBLE);
        if (mCommentSendView != null) {
            mCommentSendView.setDynamicInfo(dynamicInfo);
            mCommentSendView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped while stopped. With a positive count the tip is updated only when the list shows its
     * first row, and it animates in only if it was GONE; away from the top it is left as it is.
     */
    public void updateDynamicMsgTip() {
        if(mContext == null || mContext.isOnStop() || mDynamicTipView == null)
            return;

        int msgCount = PrefsUtil.getCommonIntPrefs("flag_update_dynamic_msg_count", 0);
        if(msgCount <= 0){
            mDynamicTipView.setVisibility(View.GONE);
        } else {
            if (mListView.getFirstVisiblePosition() == 0){
                mDynamicTipView.setTipCount(msgCount);
                mDynamicTipView.setUserPic(PrefsUtil.getCommonStringPrefs("flag_update_dynamic_msg_pic", ""));
                if(mDynamicTipView.getVisibility() == View.GONE){
                    mDynamicTipView.animShowView();
                }
            }
        }
    }

    /**
     * 清空未读动态数
     */
    private void clearDynamicCount(){
        // Clears the unread dynamic count and tells the main handler with UPDATE_DATA_TIP_COUNT when
        // one is registered.
        PrefsUtil.saveCommonIntPrefs("flag_update_dynamic_count", 0);
        if(WaquApplication.getInstance().getMainMessageHandler() != null){
            WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(MainTabActivity.UPDATE_DATA_TIP_COUNT);
        }
    }

    /**
     * 设置本地动态数据
     */
    private void setLocalDynamicData(){
        // Logged-out users get null, which makes addLocalDynamicData return early.
        if(Session.getInstance().isLogined()){
            mLocalDynamicCards = DynamicActionController.getInstance().getSendDynamicList();
        } else {
            mLocalDynamicCards = null;
        }
    }

    /**
     * 插入本地发送动态
     */
    private void addLocalDynamicData(List<CardContent.Card> cards){
        // For each local post, looks for a "trend" server card with the same trId. A match is not
        // inserted; its tuwen is marked publishStatus 0 and saved through DynamicPicDao. A post
        // with no match goes to index 0 of mContent.cards, so local [B, C] on server [X] gives [C,
        // B, X].
        if(CommonUtil.isEmpty(cards) || CommonUtil.isEmpty(mLocalDynamicCards))
            return;
        boolean canAdd;
        for(CardContent.Card card : mLocalDynamicCards){
            canAdd = true;
            for(CardContent.Card serverCard : cards){
                if("trend".equals(serverCard.ct) && serverCard.trend != null
                        && serverCard.trend.trId.equals(card.trend.trId)){
                    canAdd = false;
                    if(card.trend != null && card.trend.tuwen != null) {
                        card.trend.tuwen.publishStatus = 0;
                        DaoManager.getDao(DynamicPicDao.class).update(card.trend.tuwen);
                    }
                    break;
                }
            }
            if(canAdd){
                mContent.cards.add(0, card);
            }
        }
    }

    /**
     * Only hides the comment bar; the list is not reloaded here.
     */
    @Override
    public void commentSendSuccess(boolean isAudit) {
        mSendCommentRLayout.setVisibility(View.GONE);
    }

    /**
     * Both retry paths from the status view restart with a full load.
     */
    @Override
    public void onError() {
        requestLoadData(1);
    }

    @Override
    public void onEmptyError() {
        requestLoadData(1);
    }

    /**
     * Ignored while a load is marked running or before initView has built the adapter.
     */
    @Override
    public void onRefresh() {
        if (!isLoading && mAdapter != null) {
            requestLoadData(1);
        }
    }

    /**
     * The footer is hidden when nothing has loaded yet or the last response ended with last_pos
     * -1.
     */
    @Override
    public void onMore() {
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
     * Both the success and the failure broadcast only redraw the list, so cards show their current
     * upload state.
     */
    public void refreshDynamicStatus(boolean isSuccess) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list is scrolled to the top and put into the list's refresh state instead of
     * being loaded directly.
     */
    public void refreshData() {
        Analytics.getInstance().event("refresh", "refer:" + getRefer(), "ntype:2");
        if (mAdapter != null) {
            if (mAdapter.getCount() == 0) {
                requestLoadData(1);
            } else {
                mListView.setSelection(0);
                mListView.update2RefreshStatus();
            }
        }
    }

    /**
     * 动态发布监听
     */
    private class DynamicPublishReceiver extends BroadcastReceiver {

        /**
         * Maps each registered action: a finished upload, successful or failed, redraws the list,
         * and a started upload refreshes it. Broadcasts that arrive while finishing are dropped.
         */
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            if(isFinishing()) {
                return;
            }
            if (intent != null && !StringUtil.isNull(intent.getAction())) {
                if ("action_upload_dynamic_success".equals(intent.getAction())) {
                    refreshDynamicStatus(true);
                } else if ("action_upload_dynamic_fail".equals(intent.getAction())) {
                    refreshDynamicStatus(false);
                } else if ("action_start_upload_dynamic_success".equals(intent.getAction())) {
                    refreshData();
                }
            }
        }

    }

    /**
     * 上拉获取历史数据、下拉刷新获取最新数据
     *
     */
    private class LoadDataTask extends GsonRequestWrapper<CardContent> {
        /**
         * The default 2 is always replaced by the constructor argument.
         */
        private int mLoadType = 2;

        public LoadDataTask(int type) {
            mLoadType = type;
        }

        /**
         * Builds start, size and suid parameters. After a response with last_pos 40, a type 2 load
         * asks for start=40 and size=20. suid is sent only for another user's feed, and the
         * endpoint depends on whether the page was opened as "pme".
         */
        @Override
        protected String generalUrl() {
            ParamBuilder paramBuilder = new ParamBuilder();
            if (mContent == null || mLoadType == 1) {
                paramBuilder.append("start", 0);
            } else {
                paramBuilder.append("start", mContent.last_pos);
            }
            paramBuilder.append("size", 20);
            if (!isCurrentUser && mAnchor != null && StringUtil.isNotNull(mAnchor.uid)) {
                paramBuilder.append("suid", mAnchor.uid);
            }

            return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(),
                    "pme".equals(mSourceRefer) ? WaquAPI.getInstance().DYNATIC_DATA_GET_URL
                            : WaquAPI.getInstance().GET_USER_DYNA_LIST);
        }

        /**
         * Before a refresh: hides the footer, clears the unread count and takes the local sent
         * posts for the current user so onSuccess can merge them. The loading status appears only
         * when the list is empty.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (1 == mLoadType) {
                mListView.setHideFooter();
                mAdapter.notifyDataSetChanged();
                if(isCurrentUser){
                    clearDynamicCount();
                    setLocalDynamicData();
                }
                if (mAdapter.getCount() == 0) {
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING, getRefer());
                }
            }
        }

        /**
         * Only clears the loading flag.
         */
        @Override
        protected void onAuthFailure(int error) {
            isLoading = false;
        }

        /**
         * Ends both pull states so the list indicators stop.
         */
        @Override
        protected void onError(int errorCode, VolleyError error) {
            isLoading = false;
            mListView.setHideFooter();
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            // The error status appears only when a refresh leaves nothing shown: network error when
            // offline, otherwise empty.
            if (1 == mLoadType && mAdapter.getCount() == 0) {
                mStatusView.setStatus(!NetworkUtil.isConnected(mContext) ?
                        LoadStatusView.Status.STATUS_NET_ERROR : LoadStatusView.Status.STATUS_EMPTY, getRefer());
            }
        }

        /**
         * mContent is replaced even by an empty response, so paging always follows the newest
         * result. A refresh clears the adapter, merges local posts and sets the list; a load-more
         * appends.
         */
        @Override
        protected void onSuccess(CardContent res) {
            isLoading = false;
            mContent = res;
            mListView.refreshComplete();
            mListView.loadMoreComplete();
            if (1 == mLoadType) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION, getRefer());
            }

            if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
                if (!CommonUtil.isEmpty(mContent.topics)) {
                    Keeper.saveTopic(mContent.topics, true);
                }
                if (1 == mLoadType) {
                    mAdapter.clean();
                    if(isCurrentUser){
                        addLocalDynamicData(mContent.cards);
                    }
                    mAdapter.setList(mContent.cards);
                } else {
                    mAdapter.addAll(mContent.cards);
                }
                mAdapter.notifyDataSetChanged();

                if (1 == mLoadType) {
                    mListView.setSelection(0);
                }

                // The footer stays only for a full page with more to come: a refresh with 12 cards
                // and no local posts gives 12, which is below 20, so the footer is hidden.
                if (mAdapter.getCount() >= 20 && mContent != null
                        && mContent.last_pos != -1) {
                    mListView.setShowFooter();
                } else {
                    mListView.setHideFooter();
                }
            } else {
                mListView.setHideFooter();
                // An empty refresh clears the list and shows the empty status; an empty load-more keeps
                // the existing items.
                if (1 == mLoadType) {
                    mAdapter.clean();
                    mAdapter.notifyDataSetChanged();
                    mStatusView.setStatus(LoadStatusView.Status.STATUS_EMPTY, getRefer());
                }
            }

        }

    }
}
