/*
 * Collects static helpers for the live-streaming screens: choosing the test or online video-SDK
 * credentials, classifying the network, gating entry to a live room, and routing a viewer toward
 * chatting with an anchor. Several flows share state stored in preferences. The bind-phone keys
 * written by saveBindMobileState are read back by needBindPhone, loginAndBindPhone and canBuy. The
 * fan-count methods share one per-profile key that holds the pre-live total and is later
 * overwritten with the gain. The chat entry path runs a login check first, then picks between
 * opening a chat directly, applying to befriend, or asking to follow.
 */
package com.belvilor.android.vertical_streetdance.live.txy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Anchor;
import com.belvilor.android.framework.store.model.GuestInfo;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.im.activity.ApplyAttendActivity;
import com.belvilor.android.vertical_streetdance.im.activity.ChatDetailActivity;
import com.belvilor.android.vertical_streetdance.live.selfmedia.task.AttendMediaTask;
import com.belvilor.android.vertical_streetdance.live.txy.invite_live.InviteLiveActivity;
import com.belvilor.android.vertical_streetdance.pay.ui.PayActivity;
import com.belvilor.android.vertical_streetdance.pgc.activity.PgcUserIdentiActivity;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.widget.CommonDialog;
import com.belvilor.android.vertical_streetdance.utils.GuestInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class LiveUtil {
    /**
     * Intent extra and broadcast action names used by the live screens.
     */
    public static final String ACCEPT_WABI = "accept_wabi";
    public static final String ACTIVATE_MIC = "activate_mic";
    public static final String ACTION_SURFACE_CREATED = "com.belvilor.android.vertical_streetdance.ACTION_SURFACE_CREATED";
    public static final String ACTION_SHOW_VIDEO_MEMBER_INFO = "com.belvilor.android.vertical_streetdance.ACTION_SHOW_VIDEO_MEMBER_INFO";
    public static final String EXTRA_LIVE = "live";
    public static final String EXTRA_IDENTIFIER = "identifier";


    /**
     * These preference keys are the names saveBindMobileState can switch on. needBindPhone treats
     * a key as active when its stored value is non-empty.
     */
    public static final String KEY_BIND_PHONE_INSIDE_LIVE = "live_inside";
    private static final String KEY_BIND_PHONE_OUTSIDE_LIVE = "live_outside";

    public static final String KEY_BIND_PHONE_PLAY_VIDEO = "play_video";

    private static final String PACKAGE = "com.belvilor.android.vertical_streetdance";
    /**
     * The test and online pairs are picked together by getAvSdkId and getAvAccountType, so an app
     * id is never mixed with the other environment's account type.
     */
    private static final int TEST_APPID = 1400010011;
    private static final String TEST_ACCOUNT_TYPE = "5286";
    private static final int ONLINE_APPID = 1400005410;
    private static final String ONLINE_ACCOUNT_TYPE = "2887";

    static final String EXTRA_USER_CREATER = "usercreater";
    public static final int AUDIO_VOICE_CHAT_MODE = 0;

    public static int getAvSdkId() {
        // The test values are used only when logging is enabled and the API host is exactly the
        // offline base URL. Any other host gets the online values, even in a logging build.
        boolean isTest = !Config.LOG_CLOSED && WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost());
        return isTest ? TEST_APPID : ONLINE_APPID;
    }

    public static String getAvAccountType() {
        // Uses the same condition as getAvSdkId. Change both together or the id and account type
        // will disagree.
        boolean isTest = !Config.LOG_CLOSED && WaquAPI.getInstance().BASE_OFFLINE_URL.equals(WaquAPI.getInstance().getHost());
        return isTest ? TEST_ACCOUNT_TYPE : ONLINE_ACCOUNT_TYPE;
    }


    public static int getNetWorkType(Context context) {
        // Stays 0 when there is no active connected network, when the type is neither WIFI nor
        // MOBILE, or when the mobile subtype is not listed below.
        int mNetWorkType = 0;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();

            // The type name is compared case-insensitively against the platform's "WIFI" and
            // "MOBILE" names.
            if (type.equalsIgnoreCase("WIFI")) {
                mNetWorkType = 2;
            } else if (type.equalsIgnoreCase("MOBILE")) {
                // The subtype is read from the mobile network's own info rather than the active
                // one. A null result leaves the value at 0.
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileInfo != null) {
                    switch (mobileInfo.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            switch (mobileInfo.getSubtype()) {
                                // Subtypes 1xRTT, CDMA, EDGE, GPRS and IDEN give 4. The EVDO,
                                // HSPA, HSDPA, HSUPA, HSPAP, EHRPD and UMTS group gives 3. LTE
                                // alone gives 5.
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    mNetWorkType = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    mNetWorkType = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    mNetWorkType = 5;
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return mNetWorkType;
    }

    public static boolean isTopActivity(String className) {
        boolean isTop = false;

        // An empty or null name returns false before any system service is touched.
        if (StringUtil.isNull(className)) {
            return false;
        }
        Context context = WaquApplication.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and index 0 is read without a size check.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = list.get(0);

        ComponentName cn = taskInfo.topActivity;
        String activityClassName = cn.getClassName();
        // This is a substring match, not an equality check. Passing "LiveActivity" is true when
        // the top class is ".../AvLiveActivity".
        if (activityClassName.contains(className)) {
            isTop = true;
        }

        return isTop;
    }

    public static boolean canGotoLive() {
        // With no live page open, the user may always enter. Otherwise a toast explains why not,
        // and false is returned.
        boolean hasLivePage = WaquApplication.getInstance().hasLivePage();
        try {
            if (!hasLivePage) {
                return true;
            }

            UserInfo userInfo = Session.getInstance().getUserInfo();
            // The toast text depends on whether the current user created the open live room or is
            // watching one.
            if (userInfo.isLiveCreater) {
                CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.has_create_live));
            } else {
                CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.has_look_live));
            }
        } catch (Exception e) {
            // A failure while reading the session user is only logged. The method still returns
            // false, so entry stays blocked.
            LogUtil.e(e);
        }
        return false;
    }

    public static boolean checkLoginDialog(Activity activity, String sourceRefer) {
        boolean mRet = true;
        // A logged-in user passes straight through with true. Only guests reach the once-per-day
        // prompt below.
        if ("popup_dialog".equals("no_show") || Session.getInstance().isLogined()) {
            return mRet;
        }

        //登陆弹框，每天一次，从零点开始计时
        int lastShowDate = Integer.parseInt(PrefsUtil.getCommonStringPrefs("login_reminder_last_date", "0"));
        // Days are compared as yyyyMMdd integers, so any later calendar day is numerically larger.
        // The stored default "0" makes the first call ever show the prompt.
        int curShowDate = Integer.parseInt(DateUtil.formatDate(System.currentTimeMillis(), "yyyyMMdd"));
        if (curShowDate > lastShowDate) {
            // The date is saved before the login screen opens, so declining it does not bring the
            // prompt back until the next day. The method returns false only on the call that
            // opened the login screen.
            PrefsUtil.saveCommonStringPrefs("login_reminder_last_date", String.valueOf(curShowDate));
            LoginControllerActivity.invoke(activity, 0, sourceRefer, activity.getString(R.string.login_tip_live), "");
            mRet = false;
        }
        return mRet;
    }

    /**
     * 提醒用户开启权限
     */
    public static void remindUserOpenPermission(Activity activity, boolean isCreater,
                                                Live live, String refer, int type, boolean userLocalAr) {
        int appCount = PrefsUtil.getCommonIntPrefs("flag_app_launch_count", 1);

        //如果不是首次启动APP，则保存首次进入直播间的标志
        if (appCount > 1) {
            PrefsUtil.saveCommonBooleanPrefs("flag_first_enter_live", false);
        }

        // The live screen is started for every caller. An InviteLiveActivity caller is then
        // finished, so back navigation skips it.
        AvLiveActivity.start(activity, isCreater, live, refer, type, userLocalAr);
        if (activity instanceof InviteLiveActivity) {
            activity.finish();
        }
    }

    /**
     * 直播前保存直播间粉丝的总数
     */
    public static void saveBeforeLiveFansCount(int count) {
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            // Stores the pre-live total under a per-profile key. saveCloseLiveFansCount later
            // reads it and replaces it with the gain, so this must be called first.
            PrefsUtil.saveProfileIntPrefs(userInfo, "sp_diff_live_fans_count", count);
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    /**
     * 关闭直播间，保存直播间粉丝的总数，并获取与直播前的差值
     */
    public static void saveCloseLiveFansCount(int count) {
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();

            // Users for whom isSidUser is true return early, with neither the in-memory count nor
            // the stored value changed.
            if (userInfo.isSidUser()) {
                return;
            }
            userInfo.fansCount = count;

            //获取直播前的粉丝数，然后与直播后的粉丝数做差，得到增加的粉丝数
            int preDiffCount = PrefsUtil.getProfileIntPrefs(userInfo, "sp_diff_live_fans_count", 0);
            // The key is overwritten with the difference. Starting with 100 fans and closing with
            // 130 stores 30. A second close without a new before-count would subtract 30 instead
            // of 100.
            count -= preDiffCount;
            PrefsUtil.saveProfileIntPrefs(userInfo, "sp_diff_live_fans_count", count);
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    public static void resetLiveDiffFansCount() {
        try {
            UserInfo userInfo = Session.getInstance().getUserInfo();
            // Zeroes the shared key, which then holds neither a before-count nor a gain.
            PrefsUtil.saveProfileIntPrefs(userInfo, "sp_diff_live_fans_count", 0);
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
    }

    public static void clickImChatEnter(final BaseActivity mActivity, boolean invokeToChatView, final Anchor mAnchor, final String mRefer, final AttendMediaTask.AttendMediaListener mListener) {
        Analytics.getInstance().event("btncli", "type:chat");
        //登录
        if (LiveUtil.loginAndBindPhone(mActivity, 0, mRefer,
                null, WaquApplication.getInstance().getString(R.string.login_tip_attention_anchor), "lp", KEY_BIND_PHONE_OUTSIDE_LIVE)) {
            return;
        }

        if (mAnchor == null) {
            return;
        }

        // When following is not required before messaging (the preference defaults to true), the
        // chat opens at once, provided the anchor has both a nickname and a uid.
        boolean attendBeforeSendIm = PrefsUtil.getCommonBooleanPrefs("sp_send_im_need_focus", true);
        if (!attendBeforeSendIm) {
            if (StringUtil.isNotNull(mAnchor.nickName) && StringUtil.isNotNull(mAnchor.uid)) {
                UserInfo toUser = new UserInfo();
                toUser.uid = mAnchor.uid;
                toUser.nickName = mAnchor.nickName;
                toUser.picAddress = mAnchor.picAddress;
                ChatDetailActivity.invoke(mActivity, toUser, mRefer);
            }
        } else {
            //是否已是好友
            if (mAnchor.isFriend) {

                if (invokeToChatView) {

                    if (StringUtil.isNotNull(mAnchor.nickName) && StringUtil.isNotNull(mAnchor.uid)) {
                        UserInfo toUser = new UserInfo();
                        toUser.uid = mAnchor.uid;
                        toUser.nickName = mAnchor.nickName;
                        toUser.picAddress = mAnchor.picAddress;
                        ChatDetailActivity.invoke(mActivity, toUser, mRefer);
                    }

                } else {
                    Intent intent = new Intent("action_open_live_im");
                    intent.putExtra("extra_anchor", mAnchor);
                    LocalBroadcastManager.getInstance(WaquApplication.getInstance()).sendBroadcast(intent);
                }
                mActivity.finish();
            } else if (mAnchor.isFocus) {
                applyAttend(mActivity, mAnchor, mRefer);
            } else {
                focusAnchor(mActivity, mAnchor, mRefer, mListener);
            }
        }
    }

    private static void focusAnchor(final BaseActivity mActivity, final Anchor mAnchor, final String mRefer, final AttendMediaTask.AttendMediaListener mListener) {
        final CommonDialog mCommonDialog = new CommonDialog(mActivity);
        mCommonDialog.setMessage("是否关注对方?");
        mCommonDialog.setPositiveListener(R.string.app_btn_attend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed only while the activity is alive, but the follow request
                // below is sent regardless. The result reaches the caller through mListener.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mCommonDialog.dismiss();
                }
                AttendMediaTask attendMediaTask = new AttendMediaTask();
                attendMediaTask.doAction(mActivity, mAnchor, mRefer, mListener);
            }
        });
        mCommonDialog.setCancelListener(R.string.app_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
            }
        });

        // The dialog is shown only if it is not already visible and the activity is still running.
        // This avoids showing a window on a finishing activity.
        if (!mCommonDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
            mCommonDialog.showDialog();
        }
    }

    public static void applyAttend(final BaseActivity mActivity, final Anchor mAnchor, final String refer) {
        // The progress dialog opened here is dismissed in each of the three callbacks below, but
        // only while the activity is still running.
        final ProgressDialog mDialog = MProgressDialog.dialog(mActivity, "获取数据中...");
        new StringRequestWrapper() {
            @Override
            protected String generalUrl() {
                ParamBuilder mParamBuilder = new ParamBuilder();

                // Without an anchor uid, the request is sent with no "fuid" parameter.
                if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid)) {
                    mParamBuilder.append("fuid", mAnchor.uid);
                }
                return WaquAPI.getInstance().parseGetUrl(mParamBuilder.getParamList(), WaquAPI.getInstance().GET_FRIEND_SETTING);
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    MProgressDialog.dismiss(mDialog);
                }
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    MProgressDialog.dismiss(mDialog);
                }
                // Failures get a toast only when the device is offline. Other errors just close
                // the progress dialog.
                if (!NetworkUtil.isConnected(mActivity)) {
                    CommonUtil.showToast("网络链接不好");
                }
            }

            @Override
            protected void onSuccess(String response) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    MProgressDialog.dismiss(mDialog);
                }
                // The value 10 is kept when "wadiamond" is missing or the body is not valid JSON,
                // because getInt throws JSONException and the default survives. An empty response
                // opens nothing.
                int wadiamond = 10;
                if (StringUtil.isNotNull(response)) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        wadiamond = mJsonObject.getInt("wadiamond");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e(e);
                    }

                    if (mAnchor != null && StringUtil.isNotNull(mAnchor.uid)) {
                        ApplyAttendActivity.invoke(mActivity, wadiamond, mAnchor.uid, refer);
                    }
                }
            }


        }.start();
    }

    public static int getStarGradeSourceId(int starGrade) {
        // Grades 1 to 8 map to their own drawable. Any other value, including 0 or negatives,
        // falls back to the grade-8 drawable.
        int starResId = R.drawable.ic_star_8;
        switch (starGrade) {
            case 1:
                starResId = R.drawable.ic_star_1;
                break;
            case 2:
                starResId = R.drawable.ic_star_2;
                break;
            case 3:
                starResId = R.drawable.ic_star_3;
                break;
            case 4:
                starResId = R.drawable.ic_star_4;
                break;
            case 5:
                starResId = R.drawable.ic_star_5;
                break;
            case 6:
                starResId = R.drawable.ic_star_6;
                break;
            case 7:
                starResId = R.drawable.ic_star_7;
                break;
            case 8:
                starResId = R.drawable.ic_star_8;
                break;
            default:
                break;
        }
        return starResId;
    }

    /**
     * 需要绑定手机号
     */
    public static boolean needBindPhone(String spKeyName) {
        boolean alreadyCompel = false;
        // A key counts as active when its stored value is non-empty, which saveBindMobileState
        // writes as the key's own name.
        String spInsideLiveStr = PrefsUtil.getCommonStringPrefs(spKeyName, "");
        if (StringUtil.isNotNull(spInsideLiveStr)) {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // Binding is required only for a known current user whose bound mobile is empty. A
            // null user gives false.
            if ((userInfo != null) && StringUtil.isNull(userInfo.bindMobile)) {
                alreadyCompel = true;
            }
        }

        return alreadyCompel;
    }

    public static boolean loginAndBindPhone(Activity activity, int loginType, String refer, Live live, String loginTips, String sPos, String spKeyName) {
        //登录
        boolean compelBindPhone = false;
        // Opens the login screen for guests. For logged-in users it opens the identification
        // screen when binding is required for this key.
        if (!Session.getInstance().isLogined()) {
            LoginControllerActivity.invoke(activity, loginType, refer, live, loginTips, sPos);
        } else if (needBindPhone(spKeyName)) {
            //是否需要绑定手机号
            compelBindPhone = true;
            PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, activity);
        }

        // True means a screen was launched and the caller should stop. Login state is read again
        // here rather than reused from the first check.
        return compelBindPhone || !Session.getInstance().isLogined();
    }

    public static boolean canBuy(Activity activity, int loginType, String refer, Live live, String loginTips, String sPos, String spKeyName, String buyType) {
        // Guests may pay directly only when guest info exists, the guest-pay preference is on, and
        // the guest's payAmount is 0 or less. Otherwise they are sent to login.
        if (!Session.getInstance().isLogined()) {
            GuestInfo guestInfo = GuestInfoManager.getInstance().getGuestInfo();
            if (guestInfo != null && PrefsUtil.getCommonBooleanPrefs("sp_guest_pay_enable", false) && guestInfo.payAmount <= 0) {
                PayActivity.invoke(activity, buyType, refer, 138);
            } else {
                LoginControllerActivity.invoke(activity, loginType, refer, live, loginTips, sPos);
            }
        } else {
            UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // Repeats needBindPhone's test inline. A bound mobile or an inactive key returns
            // false, meaning the purchase may proceed.
            if (!((userInfo != null) && StringUtil.isNull(userInfo.bindMobile) && StringUtil.isNotNull(PrefsUtil.getCommonStringPrefs(spKeyName, "")))) {
                return false;
            }
            PgcUserIdentiActivity.invoke(PgcUserIdentiActivity.USER_SETTING_IDENTIFICATION, activity);
        }

        // True means this call redirected the user to payment, login or identification, and the
        // caller should not continue.
        return true;
    }

    public static void saveBindMobileState(String[] compelBindMobile) {
        // All three known keys are cleared first, so any key missing from the new array becomes
        // inactive.
        PrefsUtil.saveCommonStringPrefs(KEY_BIND_PHONE_INSIDE_LIVE, "");
        PrefsUtil.saveCommonStringPrefs(KEY_BIND_PHONE_OUTSIDE_LIVE, "");
        PrefsUtil.saveCommonStringPrefs(KEY_BIND_PHONE_PLAY_VIDEO, "");
        if (!CommonUtil.isEmpty(compelBindMobile)) {
            for (String s : compelBindMobile) {
                // Each entry is stored under its own name as value, which makes it non-empty for
                // needBindPhone. Names other than the three keys are stored too, but nothing here
                // reads them.
                PrefsUtil.saveCommonStringPrefs(s, s);
            }
        }
    }
}
