/*
 * Asks the server to ban the microphone of one user on a live-room seat and reports the result.
 * forbidSeatMember first checks connectivity; when offline it only shows a toast and sends
 * nothing. When online it builds and starts a one-off POST whose overrides supply the ban URL, the
 * room, seat type and target user, no retry and a 20 second timeout. Each failure ends in a toast,
 * and only a successful reply reaches the OnLineMicListener, through banMicSuccess with the
 * returned mic state and the seat type.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.OnLineMicContent;
import com.belvilor.android.vertical_streetdance.live.liveinterface.OnLineMicListener;

public class ForbidSeatMemberTask {
    private String lsid;
    private String sitType;
    private String targetUid;
    private String refer;

    private OnLineMicListener listener;


    public ForbidSeatMemberTask(String lsid, String targetUid, String sitType, String refer, OnLineMicListener listener) {
        this.lsid = lsid;
        this.sitType = sitType;
        this.targetUid = targetUid;
        this.refer = refer;
        this.listener = listener;
    }


    /**
     * Each call creates and starts a new request, so calling it twice sends two ban requests.
     */
    public void forbidSeatMember() {
        if (!NetworkUtil.isConnected(WaquApplication.getInstance())) {
            CommonUtil.showToast(WaquApplication.getInstance().getString(R.string.no_net_error));
        } else {
            new GsonRequestWrapper<OnLineMicContent>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().ACTION_BAN_MIC_URL;
                }

                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> postParams = new ArrayMap<String, String>();
                    // When StringUtil.isNull flags lsid, an empty string is sent instead, so the
                    // lsid key is always present. targetSitType and targetUid go in unchanged.
                    postParams.put("lsid", StringUtil.isNull(lsid) ? "" : lsid);
                    postParams.put("targetSitType", sitType);
                    postParams.put("targetUid", targetUid);
                    PostParams.generalPubParams(postParams);
                    return postParams;
                }

                // Retries are turned off here and the timeout is set to 20000 ms. A request that
                // fails is not sent again by this code.
                @Override
                protected boolean needRetry() {
                    return false;
                }

                @Override
                protected int getTimeOutMs() {
                    return 20000;
                }

                // Auth failures and network errors show only the fixed failure toast, and the
                // listener is not told.
                @Override
                protected void onAuthFailure(int errorCode) {
                    CommonUtil.showToast("禁麦失败,请稍后重试");
                }

                @Override
                protected void onError(int errorCode, VolleyError error) {
                    CommonUtil.showToast("禁麦失败,请稍后重试");
                }

                @Override
                protected void onSuccess(OnLineMicContent response) {
                    if (response == null) {
                        CommonUtil.showToast("禁麦失败,请稍后重试");
                        return;
                    }
                    // A refused reply shows the server's msg when it has one, and otherwise the
                    // fixed failure text.
                    if (!response.success) {
                        CommonUtil.showToast(StringUtil.isNull(response.msg) ? "禁麦失败,请稍后重试" : response.msg);
                        return;
                    }
                    if (listener != null) {
                        // The mic object is read only when both imMsg and its mic exist. Otherwise
                        // null is passed, so the listener must accept a null mic together with the
                        // seat type.
                        if (response.imMsg != null && response.imMsg.mic != null) {
                            listener.banMicSuccess(response.imMsg.mic, sitType);
                        } else {
                            listener.banMicSuccess(null, sitType);
                        }
                    }
                }

            }.start(Request.Method.POST, OnLineMicContent.class);
        }
    }


}
