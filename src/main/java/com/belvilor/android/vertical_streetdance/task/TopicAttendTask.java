/*
 * Follows or unfollows a topic tag. isFocus is the current state, so true sends the cancel request
 * and false sends the follow request. The task logs an analytics event, shows a progress dialog
 * when the context is an Activity and posts the tag. Every outcome then goes through
 * dismissDialog, which closes the dialog, shows a toast and, only on success, tells the listener
 * the new state.
 */
package com.belvilor.android.vertical_streetdance.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicAttendTask {
    public void doAction(final Context context, final String tag,
                         final String refer, final boolean isFocus, final AttendMediaListener listener) {
        // The event name is "ultag" when cancelling and "ltag" when following, with the refer
        // value attached.
        Analytics.getInstance().event(((isFocus) ? "ultag" : "ltag"), "refer:" + refer);
        // Only an Activity gets a dialog, so finalDialog is non-null only in that case;
        // dismissDialog depends on this for its cast.
        final ProgressDialog finalDialog = ((context instanceof Activity) ? MProgressDialog.dialog(
                context, ((isFocus) ? "正在取消关注话题..." : "正在关注话题...")) : null);
        new StringRequestWrapper() {
            @Override
            protected String generalUrl() {
                return (isFocus) ? WaquAPI.getInstance().CANCEL_ATTEND_TOPIC
                        : WaquAPI.getInstance().ATTEND_TOPIC;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> pb = new ArrayMap<String, String>();
                pb.put("tag", tag);
                // The public parameters are added to the same map after the tag.
                PostParams.generalPubParams(pb);
                return pb;
            }

            @Override
            protected void onAuthFailure(int code) {
                dismissDialog(false, "");
            }

            @Override
            protected void onError(int code, VolleyError error) {
                dismissDialog(false, "");
            }

            @Override
            protected void onSuccess(String response) {
                try {
                    LogUtil.d("response" + response);
                    JSONObject obj = new JSONObject(response);
                    if (obj.optBoolean("success")) {
                        dismissDialog(true, "");
                    } else {
                        // A reply with success false shows the server's msg, or the default
                        // failure text if msg is empty.
                        dismissDialog(false, obj.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                    dismissDialog(false, "");
                }
            }

            private void dismissDialog(boolean result, String msg) {
                // The cast is reached only when finalDialog is non-null, which happens only when
                // context is an Activity. The dialog of an Activity that is finishing is left
                // alone.
                if (finalDialog != null && !((Activity) context).isFinishing()) {
                    finalDialog.dismiss();
                }
                if (result) {
                    if (isFocus) {
                        CommonUtil.showToast("已取消");
                    } else {
                        CommonUtil.showToast("已关注话题");
                    }
                    if (listener != null) {
                        // Passes the new state, so a successful cancel (isFocus true) reports
                        // false.
                        listener.onAttendMediaSuccess(!isFocus);
                    }
                } else {
                    if (StringUtil.isNull(msg)) {
                        msg = ((isFocus) ? "取消关注话题失败,请重试" : "关注话题失败,请重试");
                    }
                    CommonUtil.showToast(msg);
                }
            }
        }.start(Request.Method.POST);
    }

    /**
     * Called only for successful results; failures reach the user only as toasts.
     */
    public interface AttendMediaListener {
        public void onAttendMediaSuccess(boolean attended);
    }
}
