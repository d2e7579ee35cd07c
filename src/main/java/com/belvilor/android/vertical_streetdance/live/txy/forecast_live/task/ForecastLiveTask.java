/*
 * Requests the live forecast for one anchor and reports the outcome to a ForecastLiveInfoListener.
 * generalUrl builds the query from the anchor uid plus an optional group id and hands it to
 * WaquAPI with the FORECAST_LIVE_INFO endpoint. The overridden result hooks turn the outcome into
 * listener calls: auth failure and error both show the same retry toast and call
 * onGetForecastLiveFail, while success forwards the parsed content.
 */
package com.belvilor.android.vertical_streetdance.live.txy.forecast_live.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;

public class ForecastLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {

    private String uid;
    private String groupId;

    private Context mContext;
    private ForecastLiveInfoListener mListener;

    /**
     * The listener may be null, and every hook checks it before calling.
     */
    public ForecastLiveTask(Context context, String uid,String groupId, ForecastLiveInfoListener listener) {
        mContext = context;
        this.uid = uid;
        this.groupId = groupId;
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        builder.append("anchor", uid);
        // With uid "42" and groupId "7" the params are anchor=42 and groupId=7; when
        // StringUtil.isNotNull rejects groupId, only anchor is sent.
        if (StringUtil.isNotNull(groupId)) {
            builder.append("groupId", groupId);
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().FORECAST_LIVE_INFO);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast("获取直播预告失败，请稍后重试");
        // Auth failure and error end identically, so the listener cannot tell them apart.
        if (mListener != null) {
            mListener.onGetForecastLiveFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast("获取直播预告失败，请稍后重试");
        if (mListener != null) {
            mListener.onGetForecastLiveFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent liveUserInfoContent) {
        // A null body gets neither callback, so a caller waiting on the listener hears nothing.
        if (mListener != null && liveUserInfoContent != null) {
            mListener.onGetForecastLiveSuccess(liveUserInfoContent);
        }
    }

    public interface ForecastLiveInfoListener {
        void onGetForecastLiveSuccess(LiveUserInfoContent liveUserInfoContent);

        void onGetForecastLiveFail();
    }

}
