/*
 * Tells the server that a live session is starting, sending the Live's lsid and chat-room id
 * together with a caller-supplied source tag. GsonRequestWrapper gets the START_LIVE URL and these
 * form parameters. Its auth-failure and error hooks show a long toast, log the error code and call
 * onStartLiveFail. The success hook hands the parsed LiveUserInfoContent to onStartLiveSuccess.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;

public class StartLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {

    private Context mContext;
    private StartLiveListener mListener;
    /**
     * Must be non-null when parameters are built, because getPostParams reads its lsid and
     * chatroomId fields directly.
     */
    private Live live;
    private String source;

    public StartLiveTask(Context mContext, Live live, String source, StartLiveListener mListener) {
        this.live = live;
        this.mContext = mContext;
        this.source = source;
        this.mListener = mListener;

    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().START_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("lsid", live.lsid);
        params.put("chatRoomId", live.chatroomId);
        // Recording is always requested; no constructor argument changes it.
        params.put("isRecord", "true");
        params.put("source", source);
        PostParams.generalPubParams(params);
        return params;
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
        LogUtil.d("------onAuthFailure------ " + errorCode);
        if (mListener != null) {
            mListener.onStartLiveFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
        LogUtil.d("------onError------ " + errorCode);
        if (mListener != null) {
            mListener.onStartLiveFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        // Unlike the revoke and user-info tasks, the content is passed on as received, null or
        // not, with no success-flag check, so the listener must decide whether the start really
        // worked.
        if (mListener != null) {
            mListener.onStartLiveSuccess(content);
        }
    }

    public interface StartLiveListener {
        public void onStartLiveSuccess(LiveUserInfoContent content);

        public void onStartLiveFail();
    }
}
