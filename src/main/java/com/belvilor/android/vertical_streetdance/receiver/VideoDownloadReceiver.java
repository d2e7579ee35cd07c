/*
 * Handles the broadcast sent after a video is added locally with a success result. After checking
 * the action, the package extra and extra_result, the type of the serialized video decides the
 * path. A KeepVideo shows a notification if the user's keep-download preference allows it, and a
 * ZeromVideo is reported to the server by a POST of its wid. Other types, a null extra or a false
 * result do nothing.
 */
package com.belvilor.android.vertical_streetdance.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.utils.NotificationHelper;

import java.io.Serializable;

/**
 * 下载之后的事件接收器
 */
public class VideoDownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // Only this action is handled; any other broadcast delivered here is ignored.
        if ("action_change_local_add".equals(action)) {
            String packageName = intent.getStringExtra("package");
            // A null or foreign package extra ends handling, since the package name never equals
            // null.
            if (!context.getPackageName().equals(packageName)) {//广播不是本应用
                return;
            }
            // Defaults to false, so a broadcast without extra_result is treated as failed and
            // ignored.
            boolean res = intent.getBooleanExtra("extra_result", false);
            if (res) {
                final Serializable sv = intent.getSerializableExtra("waqu_extra_video");
                if (sv != null) {
                    // Dispatches on the runtime type of the serialized extra, and values of any
                    // other type are dropped.
                    if (sv instanceof KeepVideo) {
                        keepVideoAction(context, (KeepVideo) sv);
                    } else if (sv instanceof ZeromVideo) {
                        zeromVideoAction((ZeromVideo) sv);
                    }
                }
            }
        }
    }

    private void keepVideoAction(Context context, KeepVideo v) {
        UserInfo user = null;
        // If getUserInfo throws IllegalUserException, the error is logged and user stays null. The
        // preference lookup below still runs with that null user and defaults to true.
        try {
            user = Session.getInstance().getUserInfo();
        } catch (IllegalUserException e) {
            LogUtil.e(e);
        }
        boolean flag = PrefsUtil.getProfileBooleanPrefs(user, "flag_keep_down_notice", true);
        if (flag) {
            showNotification(v, context);
        }
    }

    private void showNotification(Video video, Context context) {
        if (video != null) {
            try {
                PushMessageContent pMessageContent = new PushMessageContent();
                pMessageContent.notifyVideo = video;
                pMessageContent.ctag = video.ctag;
                pMessageContent.wid = video.wid;
                pMessageContent.refer = "pnov";
                Notification notification = null;
                // On API 16 and later a big-view notification is built, and on older versions a
                // custom one. Either may return null, in which case the common video notification
                // is used and an extra analytics event records that fallback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = NotificationHelper.getBigViewNotification(context, pMessageContent);
                } else {
                    notification = NotificationHelper.getCustomNotification(context, pMessageContent);
                }
                if (notification == null) {
                    notification = NotificationHelper.getVideoCommonNotification(context, pMessageContent);
                    Analytics.getInstance().event("slv", "v:" + video.wid, "type:pnpv_nopic", "ctag:" + pMessageContent.ctag,
                            "pts:" + pMessageContent.ts);
                }
                // The notify ID is the app icon resource ID, so each notification posted here
                // replaces any earlier one posted with that same ID.
                if (notification != null) {
                    NotificationManager notificationManager = (NotificationManager) Application.getInstance().getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(R.drawable.app_icon, notification);
                    Analytics.getInstance().event("slv", "v:" + video.wid, "type:pnov", "ctag:" + pMessageContent.ctag,
                            "pts:" + pMessageContent.ts);
                    // releaseCache runs only after a successful notify; if building or posting
                    // throws, the catch below logs the exception and skips it.
                    NotificationHelper.releaseCache();
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * The report is fire-and-forget: the success, auth-failure and error callbacks are all empty,
     * so a failed report is neither retried nor logged.
     */
    private void zeromVideoAction(final ZeromVideo video) {
        new StringRequestWrapper() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().ZEROM_DOWNLOAD_REPORT;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                // The wids parameter carries only this one video's wid, followed by the common
                // public parameters added by PostParams.generalPubParams.
                params.put("wids", video.wid);
                PostParams.generalPubParams(params);
                return params;
            }

            @Override
            protected void onSuccess(String response) {
            }

            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
            }
        }.start(Request.Method.POST);
    }
}
