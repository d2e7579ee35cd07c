/*
 * Handles a pull broadcast by requesting one notice video from the server and showing it as a
 * notification. receive checks the package extra and the push-notice preference, then pullVideos
 * starts an asynchronous request whose onSuccess runs once the response arrives. Any topics in the
 * response are stored through Keeper, and the first video becomes the notification. Only a
 * successful showNotification updates the badge, stores today's date under FLAG_PULL_NOTICE and
 * logs the analytics event, while auth failures and errors are ignored.
 */
package com.belvilor.android.vertical_streetdance.push.receive;

import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.NoticeVideoContent;
import com.belvilor.android.vertical_streetdance.content.PushMessageContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.utils.BadgeNumUtil;

/**
 * 拉取通知视频的接收器
 */
public class WaquPullReceiver extends AbsReceiver {

    public static final String WAQU_PULL_ACTION = "com.belvilor.android.vertical_streetdance.WaquPullReceiver";
    /**
     * Preference key that receives today's date after each successful pull notice; this class only
     * writes it.
     */
    public static final String FLAG_PULL_NOTICE = "flag_pull_notice_time";

    @Override
    public void receive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package");
        // The package extra must equal this app's package name. A missing extra gives null, which
        // String.equals never matches, so the broadcast is dropped.
        if (!context.getPackageName().equals(packageName)) {//消息不是本应用
            return;
        }
        // 是否允许推送通知
        boolean showNotice = PrefsUtil.getCommonBooleanPrefs("flag_push_notice", true);
        if (showNotice) {
            pullVideos(context);
        }
    }

    private void pullVideos(final Context context) {
        new GsonRequestWrapper<NoticeVideoContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder paramBuilder = new ParamBuilder();
                // Requests a single notice video, and onSuccess uses only the first element of
                // data.
                paramBuilder.append("size", 1);
                return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().SUB_NOTICE);
            }

            @Override
            protected void onSuccess(NoticeVideoContent response) {
                // A null response or an empty data list returns before topics are saved, so topics
                // are kept only when there is a video to show.
                if (response == null || CommonUtil.isEmpty(response.data)) {
                    return;
                }
                if (!CommonUtil.isEmpty(response.topics)) {
                    Keeper.saveTopic(response.topics, true);
                }
                PushMessageContent pMessageContent = new PushMessageContent();
                pMessageContent.notifyVideo = response.data.get(0);
                pMessageContent.ctag = pMessageContent.notifyVideo.ctag;
                pMessageContent.wid = pMessageContent.notifyVideo.wid;
                pMessageContent.refer = "pnpv";
                // Calls the outer receiver's showNotification from inside the anonymous request
                // class.
                boolean result = WaquPullReceiver.this.showNotification(pMessageContent, context);
                if (result) {
                    BadgeNumUtil.sendBadgeNumber(context);
                    PrefsUtil.saveCommonStringPrefs(FLAG_PULL_NOTICE, DateUtil.getYearConcatDay());
                    Analytics.getInstance().event("slv", "v:" + pMessageContent.wid, "type:pnpv", "ctag:" + pMessageContent.ctag,
                            "pts:" + pMessageContent.ts);
                }
            }

            // Auth failures and request errors are swallowed: no notification is shown, no date is
            // saved and nothing retries here.
            @Override
            protected void onAuthFailure(int errorCode) {
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
            }
        }.start(NoticeVideoContent.class);
    }
}
