/*
 * Requests the LIVE_REGISTER_OLD_INFO endpoint with an empty parameter list and delivers the
 * RegisterOldInfoContent to a RegisterOldInfoListener, without any dialog or toast.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.RegisterOldInfoContent;

/**
 * 返回已经存在的主播信息
 */
public class RegisterOldInfoTask extends GsonRequestWrapper<RegisterOldInfoContent> {
    private RegisterOldInfoListener mListener;
    public RegisterOldInfoTask(RegisterOldInfoListener listener){
        this.mListener = listener;
    }
    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList() , WaquAPI.getInstance().LIVE_REGISTER_OLD_INFO);

    }

    @Override
    protected void onAuthFailure(int errorCode) {
        if(mListener != null){
            mListener.getOldInfoFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        if(mListener != null){
            mListener.getOldInfoFail();
        }
    }

    @Override
    protected void onSuccess(RegisterOldInfoContent response) {
        // A null response invokes neither listener method, so the caller gets no callback in that
        // case. Auth failure and error both call getOldInfoFail.
        if(mListener != null&&response != null){
            mListener.getOldInfoSuccess(response);
        }
    }

    /**
     * getOldInfoSuccess is only ever called with a non-null response.
     */
    public interface RegisterOldInfoListener {
        void getOldInfoSuccess(RegisterOldInfoContent response);
        void getOldInfoFail();
    }
}
