/*
 * Reacts when the Tencent IM SDK reports that the current user was forced offline.
 * registerMessageListener installs a TIMUserStatusListener on the TIMManager singleton. If the
 * MainTabActivity is missing or finishing, it logs out silently; otherwise it closes any running
 * live screen, returns to the main tab and asks that activity to force a logout with a notice. A
 * saved flag records which path ran.
 */
package com.belvilor.android.vertical_streetdance.live.txy.listener;

import android.app.Activity;

import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.account.AccountAction;
import com.belvilor.android.vertical_streetdance.im.manager.ImLoginManager;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.ui.MainTabActivity;
import com.belvilor.android.vertical_streetdance.utils.UserUtil;

import java.util.Observable;
import java.util.Stack;

/**
 * im 信息监听器
 */
public class CustomSysListener extends Observable {

    private MainTabActivity activity;

    public CustomSysListener(MainTabActivity activity) {
        this.activity = activity;
    }

    /**
     * im的用户状态监听
     */
    public void registerMessageListener() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {//被 T 时回调
                LogUtil.d("-----------force off line-----------");
                // With no usable main activity, the session is reset directly and
                // flag_force_im_off_line is saved as true; the other path saves false.
                if (activity == null || activity.isFinishing()) {
                    simpleWaquLogout();
                    PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", true);
                } else {
                    checkLiveStatus();
                    PrefsUtil.saveCommonBooleanPrefs("flag_force_im_off_line", false);
                    MainTabActivity.invoke(activity);
                    // The notice is shown only if a session is still logged in at this point.
                    if (Session.getInstance().isLogined()) {
                        activity.forceLogout("您的账号在其他地方登录，如非本人操作请更换密码");
                    }
                }
            }

            @Override
            public void onUserSigExpired() {//票据过期，需要重新登录
            }
        });
    }

    private void simpleWaquLogout() {
        Analytics.getInstance().event("lgout", "refer:force_im_offline");

        // The server-side logout is tried only with a network connection; the local session is
        // reset either way.
        if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
            AccountAction.getInstance().didLogout(null);
        }

        Session.getInstance().logout();
        // After logout, the session logs in again with the default-sid user from UserUtil.
        UserInfo user = UserUtil.getDefaultSidUserInfo();
        Session.getInstance().login(user);
        Analytics.getInstance().flush();
        // The unread comment and praise counters are reset to 0.
        PrefsUtil.saveCommonIntPrefs("flag_update_comment_msg_count", 0);
        PrefsUtil.saveCommonIntPrefs("flag_update_praise_msg_count", 0);
        ImLoginManager.getInstance().logoutIm();
    }

    /**
     * finish the running live activity, if there is one.
     */
    public static void checkLiveStatus() {
        Stack<Activity> mStack = WaquApplication.getInstance().getActivityStack();
        if (mStack != null) {
            // Scans from the top of the activity stack down to index 1, so the bottom entry is not
            // examined. The first live activity that is not finishing is force-finished, and the
            // method then returns, so at most one is closed.
            for (int i = mStack.size() - 1; i > 0; i--) {
                Activity activity = mStack.get(i);
                if (activity != null && !activity.isFinishing() && activity instanceof AvLiveActivity) {
                    AvLiveActivity liveActivity = (AvLiveActivity) activity;
                    liveActivity.forceLiveFinish();
                    LogUtil.d("---------force finish ------------");
                    return;
                }
            }
        }
    }
}
