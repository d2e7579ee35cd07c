/*
 * Shows a profile popup for a user tapped during a live stream and lets the viewer act on that
 * user. invoke packs the tapped user (an Anchor), guard uid, current live anchor uid, lsid, living
 * flag, refer and spos into an intent. onCreate finds the views, reads the extras, picks a
 * relation code with setType, fills the views with setData, and lets setStatus show or hide the
 * report, silence and kick buttons for that code. When opened from a URI that carries a uid query
 * parameter, the profile is fetched with UserInfoTask and the same three steps run again in
 * getUserInfoSuccess. A local "attend_receiver" broadcast keeps the follow button in step, and
 * clicks lead to profile pages, follow, report, silence, kick, guard removal and IM chat.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.im.receiver.AttendReceiver;
import com.belvilor.android.vertical_streetdance.im.receiver.ReceiverCallBack;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserAttendActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.activity.LiveUserFansActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.selfmedia.view.BadgeView;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.task.UserInfoTask;
import com.belvilor.android.vertical_streetdance.live.txy.task.ReportUserTask;
import com.belvilor.android.vertical_streetdance.live.txy.view.KickMemberDialog;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LiveContraibutionActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import de.hdodenhof.circleimageview.CircleImageView;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

/**
 * 直播中,点击头像弹出的小窗口
 */
public class LivePortraitActivity extends BaseActivity implements View.OnClickListener, UserInfoTask.LiveUserInfoListener, ReceiverCallBack {

    /**
     * Intent extra keys written by invoke and read back in getExtra.
     */
    public static final String IS_LIVING = "is_living";
    public static final String GUARD_UID = "guard_uid";
    public static final String CURRENT_LIVE_ANCHOR_UID = "current_live_anchor_uid";
    /**
     * Relation codes: the first word is the viewer's role and the last is the tapped user's role.
     * setType and setData assign one, and setStatus maps each code to button visibility. Because 0
     * is also the default value of the type field, a type that is never assigned behaves like a
     * self-view.
     */
    public static final int ANCHOR_TO__ANCHOR = 0;// 主播自己点自己
    public static final int ANCHOR_TO_NORMAL = 1;// 主播点其他用户
    public static final int ANCHOR_TO_GUARD = 2;//主播点守护自己
    public static final int NORMAL_TO_NORMAL_SELF = 3;// 普通用户点自己
    public static final int NORMAL_TO_ANCHOR = 4;// 普通用户点主播
    public static final int NORMAL_TO_GUARD = 5;//普通用户点主播连击的守护
    public static final int NORMAL_TO_OTHER_NORMAL = 6;// 普通用户点其他的普通用户
    public static final int GUARD_TO_GUARD = 7;//守护自己点自己
    public static final int GUARD_TO_NORMAL = 8;//守护点普通用户
    public static final int GUARD_TO_ANCHOR = 9;//守护点连击主播

    private CircleImageView mUserImg;

    private TextView mUserName;

    private ImageView mPortraitClose;

    private View mCancleArea;

    /**
     * One of the relation codes above; it starts at 0 (ANCHOR_TO__ANCHOR) until setType or setData
     * assigns it.
     */
    private int type;

    /**
     * Signed-in user read from Session in getExtra. It stays null when that lookup throws, and
     * null is then handled like a sid user: the follow button shows and login prompts appear.
     */
    private UserInfo userInfo;

    private TextView mLiveAttentionAnchor;

    private TextView mWaCoinCount;
    private TextView mNoticeCount;
    private TextView mFansCount;
    private TextView mWaDiamondCount;
    private TextView mTvWaCoin;
    private TextView mTvWaDiamond;
    private TextView mRoomId;
    private TextView mTvAnchorSign;

    private TextView userPage;
    private View mFanceView;
    private View mFocusView;
    private View mWaDiamondView;
    private View mLiveWaCoinView;

    /**
     * The tapped user. It comes from the "extra_anchor" serializable extra, or is built from the
     * URI uid and then replaced by the server result in getUserInfoSuccess.
     */
    private Anchor anchor;

    private View mLimitChat;
    private View mOfflineGuard;
    private View mReportAnchor;
    private View mKickMember;
    /**
     * lsid taken from the intent. Silencing is refused when it is empty, and both POST requests
     * add it only when it is non-empty.
     */
    private String mLsid;

    private TextView mMyLevel;

    private TextView mLiveCity;

    private String mSourceRefer;

    private String spos;

    /**
     * Guard uid passed by the caller. setType compares it with the viewer's uid, and setData
     * compares it with the tapped user's uid.
     */
    private String mGuardUid;

    /**
     * Compared with the tapped uid in setType so that a guard tapping this uid gets
     * GUARD_TO_ANCHOR instead of GUARD_TO_NORMAL.
     */
    private String mCurrentLiveAnchorUid;

    private AttendReceiver mAttendReceiver;

    private LinearLayout mUserDetailLayout;

    private TextView mImChatEnterView;

    /**
     * Blocks navigation to other pages in onClick. setData may set it from userInfo.isLiveCreater,
     * but on the onCreate path getExtra reads the intent value after setData, so the intent value
     * wins there. After a URI fetch, setData runs last and its value stands.
     */
    private boolean isLiving;

    /**
     * Set only on the URI path when a uid is present. In the chat flow it opens ChatDetailActivity
     * directly instead of broadcasting to the live page.
     */
    private boolean isFromWeb;

    private ImageView mStarGradeIv;

    private BadgeView mBadgeView;

    /**
     * Created on the first kick tap and reused afterwards, so it keeps the anchor and lsid it was
     * given at creation.
     */
    private KickMemberDialog mKickMemberDialog;


    /**
     * The anchor is stored under "extra_anchor" as a Serializable. Every key here must match what
     * getExtra reads.
     */
    public static void invoke(Context mContext, Anchor anchor, String guardUid, String currentAnchorUid, String lsid, boolean isLiving, String refer, String spos) {
        Intent intent = new Intent(mContext, LivePortraitActivity.class);
        intent.putExtra("extra_anchor", anchor);
        intent.putExtra(IS_LIVING, isLiving);
        intent.putExtra("sourceRefer", refer);
        intent.putExtra("spos", spos);
        intent.putExtra(GUARD_UID, guardUid);
        intent.putExtra(CURRENT_LIVE_ANCHOR_UID, currentAnchorUid);
        intent.putExtra("lsid", lsid);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches off BaseActivity's automatic page tracking, because onResume reports its own
        // page start with extra fields.
        enableAnalytics(false);//禁掉BaseActivity的OnResume和OnPause的统计
        setContentView(R.layout.dialog_custom_live_portrait);
        // initView must run before getExtra, because getExtra calls setData, which writes into the
        // views found here.
        initView();
        getExtra();
        // anchor is null only when there is neither a usable extra nor a URI. finish() only
        // schedules closing, so on the URI path with an empty uid, setStatus and initReceiver
        // still run on the placeholder anchor.
        if (anchor == null) {
            finish();
        } else {
            setStatus();
            initReceiver();
        }
    }


    /**
     * The receiver is given this activity as its ReceiverCallBack and listens only for
     * "attend_receiver". onDestroy unregisters it.
     */
    private void initReceiver() {
        mAttendReceiver = new AttendReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("attend_receiver");
        LocalBroadcastManager.getInstance(this).registerReceiver(mAttendReceiver, filter);
    }

    @Override
    protected void onResume() {
        // Fields that are null are sent as empty strings. For example, a null spos gives "spos:",
        // and a missing anchor gives "info:".
        Analytics.getInstance().onPageStart("refer:" + getRefer(), "info:" + (anchor == null ? "" : anchor.uid),
                "source:" + (StringUtil.isNotNull(mSourceRefer) ? mSourceRefer : ""),
                "rseq:" + getReferSeq(), "spos:" + (StringUtil.isNull(spos) ? "" : spos));
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition so the popup vanishes at
        // once.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getRefer() {
        // Refer tag used in the page-start event and passed to every page or task this popup
        // launches.
        return "puser_dia";
    }

    private void getExtra() {
        try {
            // IllegalUserException is only logged, so userInfo stays null for a signed-out
            // session.
            userInfo = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // setType runs before setData here. A live creator tapping their own guard therefore
            // ends with ANCHOR_TO_GUARD, because setData assigns it after setType.
            if (intent.getExtras() != null) {
                anchor = (Anchor) intent.getSerializableExtra("extra_anchor");
                mGuardUid = intent.getStringExtra(GUARD_UID);
                mCurrentLiveAnchorUid = intent.getStringExtra(CURRENT_LIVE_ANCHOR_UID);
                if (anchor != null) {
                    setType();
                    setData();
                }
            }
            // These are read after setData has run, so isLiving from the intent replaces any value
            // setData assigned.
            isLiving = intent.getBooleanExtra(IS_LIVING, false);
            mSourceRefer = intent.getStringExtra("sourceRefer");
            spos = intent.getStringExtra("spos");
            mLsid = intent.getStringExtra("lsid");
            LogUtil.d("livePortraitActivity lsid====" + mLsid);
            //从网页过来
            Uri uri = intent.getData();
            // URI path: this replaces any anchor from the extras with a bare one that holds only
            // the uid. It fixes type to NORMAL_TO_ANCHOR until the server reply arrives.
            if (uri != null) {
                type = NORMAL_TO_ANCHOR;
                anchor = new Anchor();
                //通过链接参数获取uid
                anchor.uid = uri.getQueryParameter("uid");
                if (StringUtil.isNotNull(anchor.uid)) {
                    isFromWeb = true;
                    // Asynchronous. The result comes back through getUserInfoSuccess or
                    // getUserInfoFail, and both can close the popup.
                    UserInfoTask task = new UserInfoTask(mContext, anchor.uid, this);
                    task.start(LiveUserInfoContent.class);
                } else {
                    CommonUtil.showToast("获取用户信息错误，请稍后重试");
                    finish();
                }
            }
        }
    }

    /**
     * Fills every view from anchor and the signed-in user. It may also change type (guard case)
     * and isLiving, so callers run setStatus after it.
     */
    private void setData() {
        ImageLoaderUtil.loadImage(anchor.picAddress, mUserImg);
        String name = anchor.nickName;
        // Names of 8 or more characters keep their first 8 and gain "...". For example,
        // "abcdefghij" becomes "abcdefgh...", and the 8-character "abcdefgh" also becomes
        // "abcdefgh...".
        if (StringUtil.isNotNull(name) && name.length() >= 8) {
            name = name.substring(0, 8) + "...";
        }
        // Only a positive starLevel shows the grade image. LiveUtil maps the level to a drawable.
        if (anchor != null && anchor.starLevel > 0) {
            mStarGradeIv.setVisibility(View.VISIBLE);
            mStarGradeIv.setImageResource(LiveUtil.getStarGradeSourceId(anchor.starLevel));
        } else {
            mStarGradeIv.setVisibility(View.GONE);
        }
        if (!CommonUtil.isEmpty(anchor.disBigBadges)) {
            mBadgeView.setVisibility(View.VISIBLE);
            mBadgeView.setBadges(anchor.disBigBadges);
        } else {
            mBadgeView.setVisibility(View.GONE);
        }
        mUserName.setText(name);
        // Guests get no coin or diamond detail block. Everyone else gets the received coin and
        // diamond counts.
        if (anchor.isGuest) {
            mUserDetailLayout.setVisibility(View.GONE);
        } else {
            setWaCoin();
        }
        if (StringUtil.isNotNull(anchor.city)) {
            mLiveCity.setVisibility(View.VISIBLE);
            mLiveCity.setText(anchor.city);
        } else {
            mLiveCity.setVisibility(View.GONE);
        }
        // Level 0 hides the label. For example, level 12 is shown as "Lv.12".
        if (anchor.level == 0) {
            mMyLevel.setVisibility(View.GONE);
        } else {
            mMyLevel.setVisibility(View.VISIBLE);
            mMyLevel.setText("Lv." + anchor.level);
        }
        // The follow button stays visible for signed-out or sid users, so a tap can lead to login.
        // It is hidden only when signed-in users look at themselves.
        if (userInfo == null || userInfo.isSidUser()) {
            mLiveAttentionAnchor.setVisibility(View.VISIBLE);
        } else {
            isLiving = userInfo.isLiveCreater;
            if (userInfo.uid.equals(anchor.uid))
                mLiveAttentionAnchor.setVisibility(View.GONE);
            else
                mLiveAttentionAnchor.setVisibility(View.VISIBLE);
        }
        // The button text and background follow anchor.isFocus. The same rendering is repeated in
        // setFocusState and the follow callbacks.
        if (anchor.isFocus) {
            mLiveAttentionAnchor.setText(R.string.app_btn_attended);
            mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel);
        } else {
            mLiveAttentionAnchor.setText(R.string.app_btn_attend);
            mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
        }
        // Counts go through CommonUtil.getFilterCount before display.
        mNoticeCount.setText(CommonUtil.getFilterCount(anchor.focusCount));
        mFansCount.setText(CommonUtil.getFilterCount(anchor.fansCount));
        // A room id of 0 or less hides the label. Otherwise it is formatted into the waqu_number
        // string.
        if (anchor.roomId > 0) {
            mRoomId.setVisibility(View.VISIBLE);
            mRoomId.setText(String.format(getString(R.string.waqu_number), String.valueOf(anchor.roomId)));
        } else {
            mRoomId.setVisibility(View.GONE);
        }
        if (StringUtil.isNotNull(anchor.autograph)) {
            mTvAnchorSign.setVisibility(View.VISIBLE);
            mTvAnchorSign.setText(anchor.autograph);
        } else {
            mTvAnchorSign.setVisibility(View.GONE);
        }
        if (anchor != null && anchor.isGuest) {
            findViewById(R.id.live_setting_function2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.live_setting_function2).setVisibility(View.VISIBLE);
        }
        // The guard-removal button appears only for a live creator who taps the uid passed as
        // guard. That case also sets type to ANCHOR_TO_GUARD, overriding setType on the onCreate
        // path.
        if (userInfo != null && userInfo.isLiveCreater) {//如果是主播
            if (StringUtil.isNotNull(anchor.uid) && StringUtil.isNotNull(mGuardUid) && anchor.uid.equals(mGuardUid)) {
                //当前点击的用户是自己的守护用户
                type = ANCHOR_TO_GUARD;
                mOfflineGuard.setVisibility(View.VISIBLE);
            } else {
                mOfflineGuard.setVisibility(View.GONE);
            }
        } else {
            mOfflineGuard.setVisibility(View.GONE);
        }

        // Chat entry needs ICS or later. It is hidden when viewing yourself or a guest.
        if (SdkLevelUtil.isICSOrLater()) {
            if ((userInfo != null && StringUtil.isNotNull(userInfo.uid) && anchor != null && StringUtil.isNotNull(anchor.uid))
                    && (userInfo.uid.equals(anchor.uid))) {//跟自己聊天，消息不显示
                mImChatEnterView.setVisibility(View.GONE);
            } else if (anchor != null && anchor.isGuest) {//游客身份，消息不显示
                mImChatEnterView.setVisibility(View.GONE);
            } else {
                mImChatEnterView.setVisibility(View.VISIBLE);
            }
        } else {//低于4.0系统，消息不做处理
            mImChatEnterView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the received coin and diamond counters. It is called only for non-guests.
     */
    private void setWaCoin() {
        mWaCoinCount.setText(String.valueOf(CommonUtil.getFilterCount(anchor.wacoin)));
        mTvWaCoin.setText("收到蛙币");
        mWaDiamondCount.setText(String.valueOf(CommonUtil.getFilterCount(anchor.wadiamond)));
        mTvWaDiamond.setText("收到蛙钻");
    }

    /**
     * Each of the ten relation codes is handled: self-views hide all three actions, the anchor
     * gets silence and kick, other viewers of the anchor or of users get report, and a guard
     * viewing a normal user gets silence only.
     */
    private void setStatus() {
        switch (type) {
            case ANCHOR_TO__ANCHOR:
            case NORMAL_TO_NORMAL_SELF:
            case GUARD_TO_GUARD:
                mReportAnchor.setVisibility(View.GONE);
                mLimitChat.setVisibility(View.GONE);
                mKickMember.setVisibility(View.GONE);
                break;
            case ANCHOR_TO_NORMAL:
            case ANCHOR_TO_GUARD:
                mReportAnchor.setVisibility(View.GONE);
                mLimitChat.setVisibility(View.VISIBLE);
                mKickMember.setVisibility(View.VISIBLE);
                break;
            case NORMAL_TO_ANCHOR:
            case NORMAL_TO_GUARD:
            case NORMAL_TO_OTHER_NORMAL:
            case GUARD_TO_ANCHOR:
                mReportAnchor.setVisibility(View.VISIBLE);
                mLimitChat.setVisibility(View.GONE);
                mKickMember.setVisibility(View.GONE);
                break;
            case GUARD_TO_NORMAL:
                mReportAnchor.setVisibility(View.GONE);
                mLimitChat.setVisibility(View.VISIBLE);
                mKickMember.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up every view and makes this activity the click listener for all of them. data_area
     * gets the listener but matches no branch in onClick, so a tap there does nothing.
     */
    private void initView() {
        mCancleArea = findViewById(R.id.cancle_area);
        mReportAnchor = findViewById(R.id.report_anchor);
        mLimitChat = findViewById(R.id.limit_chat);
        mOfflineGuard = findViewById(R.id.offline_guard);
        mKickMember = findViewById(R.id.kick_member);
        mPortraitClose = (ImageView) findViewById(R.id.live_portrait_close);
        mUserImg = (CircleImageView) findViewById(R.id.circle_user_pic);
        mUserName = (TextView) findViewById(R.id.live_anchor_name);
        mRoomId = (TextView) findViewById(R.id.tv_room_id);
        mLiveAttentionAnchor = (TextView) findViewById(R.id.live_attention_anchor);
        userPage = (TextView) findViewById(R.id.tv_user_page);
        mTvAnchorSign = (TextView) findViewById(R.id.tv_anchor_sign);
        mWaCoinCount = (TextView) findViewById(R.id.tv_wacoin_count);
        mNoticeCount = (TextView) findViewById(R.id.tv_notice_count);
        mFansCount = (TextView) findViewById(R.id.tv_fans_count);
        mTvWaCoin = (TextView) findViewById(R.id.tv_wacoin);
        mFanceView = findViewById(R.id.live_fans);
        mFocusView = findViewById(R.id.live_attention);
        mLiveWaCoinView = findViewById(R.id.live_wacoin);
        mWaDiamondView = findViewById(R.id.live_wadiamond);
        mWaDiamondCount = (TextView) findViewById(R.id.tv_live_wadiamond_count);
        mTvWaDiamond = (TextView) findViewById(R.id.tv_live_wadiamond);
        mMyLevel = (TextView) findViewById(R.id.my_level);
        mLiveCity = (TextView) findViewById(R.id.tv_live_city);
        mUserDetailLayout = (LinearLayout) findViewById(R.id.user_detail_layout);
        mImChatEnterView = (TextView) findViewById(R.id.layer_im_chat_enter);
        mBadgeView = (BadgeView) findViewById(R.id.badge_view);
        mStarGradeIv = (ImageView) findViewById(R.id.iv_star_grade);

        mWaDiamondView.setOnClickListener(this);
        mLiveWaCoinView.setOnClickListener(this);
        mFanceView.setOnClickListener(this);
        mFocusView.setOnClickListener(this);
        mLiveAttentionAnchor.setOnClickListener(this);
        mReportAnchor.setOnClickListener(this);
        mPortraitClose.setOnClickListener(this);
        userPage.setOnClickListener(this);
        mCancleArea.setOnClickListener(this);
        mLimitChat.setOnClickListener(this);
        mKickMember.setOnClickListener(this);
        mOfflineGuard.setOnClickListener(this);
        mUserImg.setOnClickListener(this);
        mImChatEnterView.setOnClickListener(this);
        findViewById(R.id.data_area).setOnClickListener(this);
    }

    /**
     * Dispatches by view identity. The checks are ordered, so only the first matching branch runs.
     */
    @Override
    public void onClick(View view) {
        // While living, the viewer only gets a toast. Guests never open a profile; a null anchor
        // passes the guest check and is handed to PersonalCenterActivity.
        if (view == mUserImg || view == userPage) {
            if (isLiving) {
                CommonUtil.showToast("您正在直播中,暂时无法跳转到个人主页...");
            } else if (anchor == null || !anchor.isGuest) {
                PersonalCenterActivity.invoke(mContext, anchor, getRefer());
            }
        } else if (view == mLiveAttentionAnchor) {
            //关注
            AttendMediaTask task = new AttendMediaTask();
            task.doAction(mContext, anchor, getRefer(), new AttendMediaTask.AttendMediaListener() {
                @Override
                public void onAttendMediaSuccess() {
                    if (anchor.isFocus) {// 已关注
                        mLiveAttentionAnchor.setText(R.string.app_btn_attended);
                        mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel);
                    } else {// 没有关注
                        mLiveAttentionAnchor.setText(R.string.app_btn_attend);
                        mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
                    }
                }
            });
        } else if (view == mReportAnchor) {
            // Reporting is skipped without a tapped uid and is sent with the "anchor" category.
            if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                new ReportUserTask().report(mContext, "anchor", anchor.uid);
            }
        } else if (view == mLimitChat) {
            // Without an lsid, the tapped user is treated as belonging to another room and cannot
            // be silenced.
            if (StringUtil.isNotNull(mLsid)) {
                silentUser();
            } else {
                CommonUtil.showToast("不能禁言其他直播间的用户");
            }
        } else if (view == mPortraitClose) {
            finish();
        } else if (view == mCancleArea) {
            finish();
        } else if (view == mFanceView) {
            // Order: login first, then the living check, then the uid requirement. The "fans" tag
            // tells the login page where the request came from.
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mContext, 0, getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fans");
            } else if (isLiving) {
                CommonUtil.showToast("您正在直播中,暂时无法跳转到其他页面...");
            } else if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                LiveUserFansActivity.invoke(mContext, anchor.uid, getRefer());
            }
        } else if (view == mFocusView) {
            if (!Session.getInstance().isLogined()) {
                LoginControllerActivity.invoke(mContext, 0, getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "follow");
            } else if (isLiving) {
                CommonUtil.showToast("您正在直播中,暂时无法跳转到其他页面...");
            } else if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                LiveUserAttendActivity.invoke(mContext, anchor.uid, getRefer());
            }
        } else if (view == mLiveWaCoinView) {
            // Here the living check comes before the login check. Tab 0 of the contribution page
            // is opened.
            if (isLiving) {
                CommonUtil.showToast("您正在直播中,暂时无法跳转到其他页面...");
            } else if (userInfo == null || userInfo.isSidUser()) {
                LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fame");
            } else if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                LiveContraibutionActivity.invoke(this, anchor.uid, 0, getRefer());
            }
        } else if (view == mWaDiamondView) {
            // Login is checked first, then isLiveCreater instead of isLiving. Tab 1 of the
            // contribution page is opened.
            if (userInfo == null || userInfo.isSidUser()) {
                LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fame");
            } else if (userInfo != null && userInfo.isLiveCreater) {
                CommonUtil.showToast("您正在直播中,暂时无法跳转到其他页面...");
            } else if (anchor != null && StringUtil.isNotNull(anchor.uid)) {
                LiveContraibutionActivity.invoke(this, anchor.uid, 1, getRefer());
            }
        } else if (view == mOfflineGuard) {
            // The removal lowers the guard's rank, so it runs only after the user confirms. Both
            // buttons dismiss the dialog.
            final CommonDialog dialog = new CommonDialog(mContext);
            dialog.setMessage("下线守护后您的排名将下降,确定吗？");
            dialog.setPositiveListener("确定", v -> {
                offlineGuard();
                dialog.dismiss();
            });
            dialog.setCancelListener("取消", v -> {
                dialog.dismiss();
            });
            dialog.showDialog();
        } else if (view == mImChatEnterView) {
            // A signed-in viewer is needed. When the callback sees the user followed, a non-friend
            // gets an attend request, while a friend with nickname and uid gets chat opened and
            // the popup closed.
            if (anchor != null) {
                if (userInfo == null || userInfo.isSidUser()) {
                    LoginControllerActivity.invoke(mContext, 0, mContext.getRefer(), WaquApplication.getInstance().getString(R.string.login_tip_commmon), "fame");
                } else {
                    LiveUtil.clickImChatEnter(mContext, isFromWeb, anchor, getRefer(), new AttendMediaTask.AttendMediaListener() {
                        @Override
                        public void onAttendMediaSuccess() {
                            if (anchor.isFocus) {// 已关注
                                mLiveAttentionAnchor.setText(R.string.app_btn_attended);
                                mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel);
                                if (!anchor.isFriend) {
                                    LiveUtil.applyAttend(mContext, anchor, getRefer());
                                } else if (anchor != null && StringUtil.isNotNull(anchor.nickName)
                                        && StringUtil.isNotNull(anchor.uid)) {
                                    if (isFromWeb) {
                                        // Opened from the web by a live creator: the toast shows
                                        // and return keeps the popup open without opening chat.
                                        if (userInfo != null && userInfo.isLiveCreater) {
                                            CommonUtil.showToast("您正在直播中,暂时无法跳转到其他页面...");
                                            return;
                                        }
                                        // ChatDetailActivity receives a minimal UserInfo carrying
                                        // just uid, nickname and avatar.
                                        UserInfo mUserInfo = new UserInfo();
                                        mUserInfo.uid = anchor.uid;
                                        mUserInfo.nickName = anchor.nickName;
                                        mUserInfo.picAddress = anchor.picAddress;
                                        ChatDetailActivity.invoke(mContext, mUserInfo, mSourceRefer);
                                    } else {
                                        // Inside a live room, chat is opened by the live page
                                        // through this local broadcast, which carries the anchor.
                                        Intent intent = new Intent("action_open_live_im");
                                        intent.putExtra("extra_anchor", anchor);
                                        LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                                    }
                                    finish();
                                }
                            } else {// 没关注
                                mLiveAttentionAnchor.setText(R.string.app_btn_attend);
                                mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
                            }
                        }
                    });
                }
            }
        } else if (view == mKickMember) {
            // The dialog is built once and bound to the current anchor and lsid.
            if (mKickMemberDialog == null) {
                mKickMemberDialog = new KickMemberDialog(mContext);
                mKickMemberDialog.setAnchor(anchor, mLsid);
            }
            mKickMemberDialog.showDialog();
        }
    }

    /**
     * 下线守护
     */
    private void offlineGuard() {
        // POSTs to OFFLINE_GUARD while a progress dialog shows. Every outcome goes through
        // dismiss, which closes the dialog and sets the button's visibility.
        final ProgressDialog dialog = MProgressDialog.dialog(this, "正在下线守护...");
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().OFFLINE_GUARD;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                // lsid is optional here; the common public parameters are always appended.
                if (StringUtil.isNotNull(mLsid)) {
                    arrayMap.put("lsid", mLsid);
                }
                PostParams.generalPubParams(arrayMap);
                return arrayMap;
            }

            @Override
            protected void onAuthFailure(int status) {
                // Auth failures and network errors both count as failure and keep the button
                // visible for a retry.
                dismiss(false);
            }

            @Override
            protected void onError(int status, VolleyError error) {
                dismiss(false);
            }

            @Override
            protected void onSuccess(ResultInfoContent content) {
                dismiss(content.success);
            }

            private void dismiss(boolean success) {
                // The progress dialog is dismissed only while the activity is not finishing.
                if (dialog != null && !LivePortraitActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                if (success) {
                    CommonUtil.showToast("下线守护成功!");
                    // On success the button is hidden, so a second removal cannot be started from
                    // this popup.
                    mOfflineGuard.setVisibility(View.GONE);
                } else {
                    CommonUtil.showToast("下线守护失败,请重试");
                    mOfflineGuard.setVisibility(View.VISIBLE);
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * 禁言
     */
    private void silentUser() {
        // POSTs to SILENT_USER with the tapped uid as fanUid. Each outcome ends in one toast
        // through dismiss.
        final ProgressDialog dialog = MProgressDialog.dialog(this, "正在禁言...");
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().SILENT_USER;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> arrayMap = new ArrayMap<>();
                arrayMap.put("fanUid", anchor.uid);
                if (StringUtil.isNotNull(mLsid)) {
                    arrayMap.put("lsid", mLsid);
                }
                PostParams.generalPubParams(arrayMap);
                return arrayMap;
            }

            @Override
            protected void onAuthFailure(int status) {
                dismiss("禁言失败,请重试!");
            }

            @Override
            protected void onError(int status, VolleyError error) {
                dismiss("禁言失败,请重试!");
            }

            @Override
            protected void onSuccess(ResultInfoContent content) {
                if (content.success) {
                    dismiss("禁言成功");
                } else {
                    // When the server rejects the request, its own msg is shown instead of a fixed
                    // text.
                    dismiss(content.msg);
                }
            }

            private void dismiss(String toast) {
                if (dialog != null && !LivePortraitActivity.this.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtil.showToast(toast);
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    //根据当前用户与被点击用户的身份设置类型
    private void setType() {
        // Any exception, including a failed session lookup, is logged and type keeps its previous
        // value.
        try {
            // Reads the session again into a local variable instead of using the userInfo field.
            UserInfo userInfo = Session.getInstance().getUserInfo();
            //被点击的用户是不是当前用户
            boolean isClickedSelf = Session.getInstance().isCurrentUser(anchor.uid);
            // The viewer is the guard when their uid equals mGuardUid. A guard tapping themselves
            // gets GUARD_TO_GUARD, whatever anchor.isAnchor is.
            if (userInfo != null && StringUtil.isNotNull(userInfo.uid) && StringUtil.isNotNull(mGuardUid) && userInfo.uid.equals(mGuardUid)) {//当前用户是守护
                if (isClickedSelf) {//守护点自己
                    if (anchor.isAnchor) {
                        type = GUARD_TO_GUARD;
                    } else {
                        type = GUARD_TO_GUARD;
                    }
                } else {
                    // For example, with viewer "u1", guard "u1", tapped "u2" and current anchor
                    // "u2", this gives GUARD_TO_ANCHOR, which shows only the report button.
                    if (StringUtil.isNotNull(mCurrentLiveAnchorUid) && StringUtil.isNotNull(anchor.uid) && anchor.uid.equals(mCurrentLiveAnchorUid)) {
                        type = GUARD_TO_ANCHOR;
                    } else {
                        type = GUARD_TO_NORMAL;
                    }
                }
            } else {//当前用户不是守护
                // Not the guard: tapping yourself gives ANCHOR_TO__ANCHOR or
                // NORMAL_TO_NORMAL_SELF, decided by the tapped user's isAnchor.
                if (isClickedSelf) {//点自己
                    if (anchor.isAnchor) {//自己是主播
                        type = ANCHOR_TO__ANCHOR;
                    } else {//自己是普通用户
                        type = NORMAL_TO_NORMAL_SELF;
                    }
                } else {//点其他用户
                    // A live creator tapping someone else gets ANCHOR_TO_NORMAL, whatever
                    // anchor.isAnchor is.
                    if (userInfo != null && userInfo.isLiveCreater) {//当前用户是主播
                        if (anchor.isAnchor) {
                            type = ANCHOR_TO_NORMAL;
                        } else {
                            type = ANCHOR_TO_NORMAL;
                        }
                    } else {//当前用户是普通用户
                        // An ordinary viewer's code depends only on whether the tapped user is an
                        // anchor.
                        if (anchor.isAnchor) {//被点击的用户是主播
                            type = NORMAL_TO_ANCHOR;
                        } else {//被点击的用户是普通用户
                            type = NORMAL_TO_OTHER_NORMAL;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.d("------type----" + type);
    }

    @Override
    protected void onDestroy() {
        // Unregistered only when initReceiver ran, which happens only when an anchor existed in
        // onCreate.
        super.onDestroy();
        if (mAttendReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAttendReceiver);
        }
    }

    /**
     * Redraws the follow button from anchor.isFocus. It is called after a matching broadcast.
     */
    private void setFocusState() {
        if (anchor.isFocus) {
            mLiveAttentionAnchor.setText(R.string.app_btn_attended);
            mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn_sel);
        } else {
            mLiveAttentionAnchor.setText(R.string.app_btn_attend);
            mLiveAttentionAnchor.setBackgroundResource(R.drawable.live_bg_attention_big_btn);
        }
    }

    @Override
    public void getUserInfoFail() {
        // A failed profile fetch closes the popup.
        finish();
    }

    @Override
    public void getUserInfoSuccess(LiveUserInfoContent content) {
        // Replaces the placeholder anchor and runs setData, then setType, then setStatus. Since
        // setType runs last here, its code replaces any ANCHOR_TO_GUARD that setData assigned.
        if (content.anchor != null) {
            anchor = content.anchor;
            setData();
            setType();
            setStatus();
        } else {
            CommonUtil.showToast("获取用户信息错误，请稍后重试");
            finish();
        }
    }

    @Override
    public void onReceiverCallBack(Intent intent) {
        // Only the "attend_receiver" action with the same uid as the shown user updates isFocus.
        // Other users' follow changes are ignored.
        String action = intent.getAction();
        if ("attend_receiver".equals(action)) {
            Anchor mAnchor = (Anchor) intent.getSerializableExtra("extra_anchor");
            if (mAnchor != null && (anchor != null && StringUtil.isNotNull(anchor.uid)) && anchor.uid.equals(mAnchor.uid)) {
                anchor.isFocus = mAnchor.isFocus;
                setFocusState();
            }
        }
    }

}
