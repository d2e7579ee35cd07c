/*
 * Sends a speaking flag for one seat to the server. The constructor captures lsid, sitType and the
 * flag, and each recordSpeaking call posts them once, but only while the device reports a network
 * connection. Auth failures, errors and the response are all ignored, and there is no retry, so a
 * lost report is simply dropped and the caller is never told.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.OnLineMicContent;

/**
 * 记录上麦用户的说话状态.
 */
public class UserSpeakTask {
    private String lsid;
    private String sitType;
    private boolean speaking;
    public UserSpeakTask(String lsid, String sitType, boolean speaking) {
        this.lsid = lsid;
        this.sitType = sitType;
        this.speaking = speaking;
    }
    /**
     * 上报说话状态（仅在联网时）
     */
    public void recordSpeaking() {
        // When offline nothing is queued or retried; the call does nothing.
        if (NetworkUtil.isConnected(WaquApplication.getInstance())) {
            new GsonRequestWrapper<OnLineMicContent>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected String generalUrl() {
                    return WaquAPI.getInstance().SET_MIC_SPEAKING_URL;
                }
                @Override
                protected boolean needRetry() {
                    return false;
                }
                @Override
                protected ArrayMap<String, String> getPostParams() {
                    ArrayMap<String, String> nameValuePairs = new
                            ArrayMap<String, String>();
                    // As in the on-mic request, an lsid rejected by StringUtil.isNull becomes an
                    // empty string, while sitType is put unchanged.
                    nameValuePairs.put("lsid", StringUtil.isNull(lsid) ? "" :
                            lsid);
                    nameValuePairs.put("sitType", sitType);
                    // The boolean is encoded as "1" for true and "0" for false.
                    nameValuePairs.put("speaking", speaking ? "1" : "0");
                    PostParams.generalPubParams(nameValuePairs);
                    return nameValuePairs;
                }
                @Override
                protected int getTimeOutMs() {
                    return 20 * 1000;
                }
                // The empty handlers mean no outcome of the request reaches the caller.
                @Override
                protected void onAuthFailure(int errCode) {
                }
                @Override
                protected void onError(int errCode, VolleyError error) {
                }
                @Override
                protected void onSuccess(OnLineMicContent content) {
                }
            }.start(Request.Method.POST, OnLineMicContent.class);
        }
    }
}
