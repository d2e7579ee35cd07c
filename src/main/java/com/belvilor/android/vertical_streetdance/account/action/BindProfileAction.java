/*
 * Sends the chosen profile to the server as a POST request and reports the outcome to an optional
 * listener: network or server errors call onBindProfileFail, and success calls
 * onBindProfileSuccess.
 */
package com.belvilor.android.vertical_streetdance.account.action;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.vertical_streetdance.account.IAccountAction;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

public class BindProfileAction extends StringRequestWrapper implements IAccountAction {

    private OnBindProfileListener mListener;
    private String mProfile;

    public BindProfileAction(String profile, OnBindProfileListener listener) {
        this.mProfile = profile;
        this.mListener = listener;
    }

    @Override
    public void doAction() {
        start(Request.Method.POST);
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().USER_BIND_PROFILE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // The form body is the shared public parameters plus the profile; the profile is put last,
        // so it overrides any profile key the shared parameters may have added.
        ArrayMap<String, String> pb = new ArrayMap<String, String>();
        PostParams.generalPubParams(pb);
        pb.put("profile", mProfile);
        return pb;
    }

    @Override
    protected void onAuthFailure(int status) {
    }

    @Override
    protected void onError(int status, VolleyError error) {
        if (mListener != null) {
            mListener.onBindProfileFail();
        }
    }

    @Override
    protected void onSuccess(String response) {
        if (mListener != null) {
            mListener.onBindProfileSuccess();
        }
    }


    public interface OnBindProfileListener {

        public void onBindProfileFail();

        public void onBindProfileSuccess();
    }
}
