/*
 * Tells the server about the logout with a GET request whose query comes from a fresh
 * ParamBuilder. The listener gets onLogoutSuccess after both a success and an error reply, and
 * nothing on auth failure.
 */
package com.belvilor.android.vertical_streetdance.account.action;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.vertical_streetdance.account.IAccountAction;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;

public class LogoutAction extends StringRequestWrapper implements IAccountAction {

    private OnLogoutListener mListener;

    public LogoutAction(OnLogoutListener listener) {
        this.mListener = listener;
    }

    @Override
    public void doAction() {
        start(Request.Method.GET);
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        // Builds the full request URL from the logout endpoint and the builder's parameter list.
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_LOGOUT);
    }

    @Override
    protected void onAuthFailure(int status) {
    }

    @Override
    protected void onError(int status, VolleyError error) {
        if (mListener != null) {
            mListener.onLogoutSuccess();
        }
    }

    @Override
    protected void onSuccess(String response) {
        if (mListener != null) {
            mListener.onLogoutSuccess();
        }
    }


    public interface OnLogoutListener {

        public void onLogoutSuccess();
    }
}
