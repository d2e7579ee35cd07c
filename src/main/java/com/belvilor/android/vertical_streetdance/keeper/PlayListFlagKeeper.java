/*
 * Toggles two server-side flags on a playlist: showing it in updates and pinning it. The show and
 * hide actions ask for confirmation in a dialog and only call doAction when the user confirms.
 * Pinning and unpinning call doAction straight away. doAction posts the flag, shows a toast where
 * one applies, and updates the local PlayList only after the server reports success. It then tells
 * the listener whether a flag was opened or closed.
 */
package com.belvilor.android.vertical_streetdance.keeper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListFlagKeeper {
    /**
     * These values go straight into the request's "type" parameter and pick the toast text and the
     * PlayList field to update.
     */
    public static final String FLAG_SHOW_UPDATE = "0";
    public static final String FLAG_SET_PINNED = "1";

    /**
     * 设置趣单在更新中显示
     */
    public static void setShowUpdateFlag(final Context context, final PlayList playList, final String refer, final PlaylistFlagUpdateListener listener) {
        String sureBtnTitle = context.getString(R.string.app_sure);
        MAlertDialog.showSysAlertDialog(context, "", context.getString(R.string.set_show_in_update_title),
                sureBtnTitle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The analytics event fires right after the request is started, before its
                        // result is known.
                        doAction(context, FLAG_SHOW_UPDATE, true, playList, listener);
                        Analytics.getInstance().event("btncli", "type:qd_on_con",
                                "refer:" + refer);
                    }
                }, context.getString(R.string.app_cancel), null);
    }

    /**
     * 取消趣单在更新中显示
     */
    public static void cancelShowUpdateFlag(final Context context, final PlayList playList, final boolean isInUpdate, final String refer, final PlaylistFlagUpdateListener listener) {

        // The message is built as HTML so Html.fromHtml can render the colored, smaller hint text
        // and the inline icon.
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#000000'>");
        sb.append(context.getString(R.string.cancel_show_in_update_title));
        sb.append("</font>");
        sb.append("<br />");
        sb.append("<br />");

        sb.append("<font color='#cccccc'><small>");
        // The hint text depends on where the dialog was opened; inside updates it also adds a note
        // that the change applies after a refresh.
        if (isInUpdate) {
            sb.append("(可在\"趣单\"中点击");
        } else {
            sb.append("(可点击");
        }
        // The img src is a drawable resource id written as a decimal string; the ImageGetter below
        // parses it back with Integer.parseInt.
        sb.append("\"<img src=\"2130837971\" />\"恢复显示)");
        sb.append("</small></font>");
        if (isInUpdate) {
            sb.append("<br />");
            sb.append("<font color='#cccccc'><small>刷新生效</small></font>");
        }

        Spanned span = Html.fromHtml(sb.toString(), new Html.ImageGetter() {

            @SuppressWarnings("deprecation")
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable d = context.getResources().getDrawable(id);
                // Without bounds the drawable would render at zero size in the text.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null);
        String sureBtnTitle = context.getString(R.string.app_sure);
        MAlertDialog.showSysAlertDialog(context, "", span, sureBtnTitle, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doAction(context, FLAG_SHOW_UPDATE, false, playList, listener);
                Analytics.getInstance().event("btncli",
                        "type:qd_off_con",
                        "refer:" + refer);
            }
        }, context.getString(R.string.app_cancel), null);
    }

    /**
     * 设置趣单置顶
     */
    public static void setPinnedFlag(final Context context, final PlayList playList, final PlaylistFlagUpdateListener listener, boolean isShowSetPinedDialog) {
        // The pref and analytics event are written before the request and stay set even if it
        // fails.
        PrefsUtil.saveCommonBooleanPrefs("flag_push_notice", true);
        Analytics.getInstance().event("esetting", "type:slv", "dto:1");
        doAction(context, FLAG_SET_PINNED, true, playList, listener);
        // When shown, the tip dialog appears right after the request starts, not after it
        // succeeds.
        if (!isShowSetPinedDialog) {
            return;
        }

        MAlertDialog.showSysAlertDialog(context, context.getString(R.string.set_pinned_title),
                    context.getString(R.string.pinned_tips), "知道了", null,
                    "", null);
    }

    /**
     * 取消趣单置顶
     */
    public static void cancelPinnedFlag(final Context context, final PlayList playList, final PlaylistFlagUpdateListener listener) {
        doAction(context, FLAG_SET_PINNED, false, playList, listener);
    }


    /**
     * Posts one flag change; type is FLAG_SHOW_UPDATE or FLAG_SET_PINNED and setFlag is the new
     * value.
     */
    private static void doAction(final Context context, final String type, final boolean setFlag, final PlayList playList, final PlaylistFlagUpdateListener listener) {
        new StringRequestWrapper() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().QUDAN_FLAG;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = new ArrayMap<String, String>();
                params.put("type", type);
                // Sent as the text "true" or "false".
                params.put("flag", String.valueOf(setFlag));
                params.put("qdid", playList.id);
                // Public params are added after the specific ones, so any shared key would take
                // the shared value.
                PostParams.generalPubParams(params);
                return params;
            }

            @Override
            protected void onError(int status, VolleyError error) {
                showTip(false);
            }

            @Override
            protected void onAuthFailure(int status) {
                showTip(false);
            }

            private void showTip(boolean isSuccess) {
                // Every case toasts success or failure, except setting a pin, which toasts only on
                // failure.
                if (FLAG_SHOW_UPDATE.equals(type)) {
                    if (setFlag) {
                        CommonUtil.showToast(context, (isSuccess ? R.string.set_show_in_update_success : R.string.set_show_in_update_fail), Toast.LENGTH_SHORT);
                    } else {
                        CommonUtil.showToast(context, (isSuccess ? R.string.cancel_show_in_update_success : R.string.cancel_show_in_update_fail), Toast.LENGTH_SHORT);
                    }
                } else if (FLAG_SET_PINNED.equals(type)) {
                    if (setFlag) {
                        if (!isSuccess) {
                            CommonUtil.showToast(context, R.string.set_pinned_fail, Toast.LENGTH_SHORT);
                        }
                    } else {
                        CommonUtil.showToast(context, (isSuccess ? R.string.cancel_pinned_success : R.string.cancel_pinned_fail), Toast.LENGTH_SHORT);
                    }
                }
            }

            // The local PlayList changes only here, after the server confirms, so a failed request
            // leaves the model unchanged.
            private void setPlayListFlag(boolean setFlag) {
                if (FLAG_SHOW_UPDATE.equals(type)) {
                    playList.inSubFlow = setFlag;
                } else if (FLAG_SET_PINNED.equals(type)) {
                    playList.isPinned = setFlag;
                }
            }

            @Override
            protected void onSuccess(String response) {
                // An empty body counts as a failure.
                if (StringUtil.isNull(response)) {
                    showTip(false);
                    return;
                }
                try {
                    JSONObject resultObj = new JSONObject(response);
                    // optBoolean yields false when "success" is missing or not a boolean, so that
                    // case also falls to the failure tip.
                    boolean success = resultObj.optBoolean("success");
                    if (success) {
                        showTip(true);
                        setPlayListFlag(setFlag);
                        if (listener != null) {
                            // setFlag decides which listener method runs: true calls
                            // openFlagSuccess and false calls closeFlagSuccess, whatever the flag
                            // type.
                            if (setFlag) {
                                listener.openFlagSuccess();
                            } else {
                                listener.closeFlagSuccess();
                            }
                        }
                    } else {
                        showTip(false);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON is shown as a failure and logged; the listener is not
                    // called.
                    showTip(false);
                    LogUtil.e(e);
                }
            }
        }.start(Request.Method.POST);
    }

    public interface PlaylistFlagUpdateListener {
        void openFlagSuccess();

        void closeFlagSuccess();
    }
}
