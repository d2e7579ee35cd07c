/*
 * Shows dialogs that let the user pick a reason, either to report an anchor, room or group or to
 * ignore a friend. report lists the report_content strings. When one is tapped, it posts that
 * string with the reported id to the REPORT_ROOM endpoint and shows a toast with the outcome.
 * ignore lists the ignore_friend_reason strings and only hands the chosen one to an
 * IgnoreListener, with no request. Both dialogs appear only when the context is an Activity that
 * is not finishing.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class ReportUserTask {
    /**
     * These values are sent as the category parameter, and they also decide which key carries the
     * reported id.
     */
    public static final String REPORT_ANCHOR = "anchor";// 举报主播
    public static final String REPORT_ROOM = "room"; // 举报房间
    public static final String REPORT_GROUP = "group"; // 举报群

    /**
     * 举报主播、房间或群
     *
     * @param context
     * @param category
     * @param reported
     */
    public void report(final Context context, final String category,
                       final String reported) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] contents = context.getResources().getStringArray(R.array.report_content);
        builder.setCancelable(true);
        // Each tap starts its own request. The tapped index is captured so that the reason text
        // comes from the same contents array shown in the dialog.
        builder.setItems(contents, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                new GsonRequestWrapper<ResultInfoContent>() {
                    @Override
                    protected String generalUrl() {
                        return WaquAPI.getInstance().REPORT_ROOM;
                    }

                    @Override
                    protected ArrayMap<String, String> getPostParams() {
                        ArrayMap<String, String> postParams = new ArrayMap<String, String>();
                        // Only group and room get their own key; any other category, including an
                        // unknown one, sends the id under anchor. For example, category room with
                        // reported "123" and the third item tapped gives lsid=123,
                        // reason=contents[2] and category=room.
                        if (REPORT_GROUP.equals(category)) {
                            postParams.put("group", reported);
                        } else if (REPORT_ROOM.equals(category)) {
                            postParams.put("lsid", reported);
                        } else {
                            postParams.put("anchor", reported);
                        }
                        postParams.put("reason", contents[which]);
                        postParams.put("category", category);
                        PostParams.generalPubParams(postParams);
                        return postParams;
                    }

                    @Override
                    protected void onAuthFailure(int errorCode) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onError(int errorCode, VolleyError error) {
                        CommonUtil.showToast("举报失败!");
                    }

                    @Override
                    protected void onSuccess(ResultInfoContent content) {
                        // Success needs a non-null body with success set; every other outcome
                        // shows the failure toast.
                        CommonUtil.showToast(content != null && content.success ? "举报成功!" : "举报失败!");
                    }
                }.start(Request.Method.POST, ResultInfoContent.class);
            }
        });
        // With a context that is not an Activity, or an Activity that is finishing, no dialog is
        // shown and nothing can be reported.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog ad = builder.create();
                ad.setCanceledOnTouchOutside(true);
                ad.show();
            }
        }
    }


    public void ignore(final Context context, final IgnoreListener listener) {
        /**
         * 忽略好友的理由
         */
        final String[] mReason = new String[1];
        // mReason and builder are one-element arrays so that they can be final and still be
        // reached from the anonymous click listener.
        final AlertDialog.Builder[] builder = {new AlertDialog.Builder(context)};
        final String[] contents = context.getResources().getStringArray(R.array.ignore_friend_reason);
        builder[0].setCancelable(true);
        builder[0].setItems(contents, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // The listener receives the reason as text, not as the tapped index.
                mReason[0] = contents[which];
                if (listener != null) {
                    listener.ignore(mReason[0]);
                }
            }
        });
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                AlertDialog ad = builder[0].create();
                ad.setCanceledOnTouchOutside(true);
                ad.show();
            }
        }
    }


    /**
     * 忽略好友
     */
    public interface IgnoreListener {
        public void ignore(String reason);
    }
}
