/*
 * Ends a live session by sending the session's lsid, optionally its first wid and a vids string to
 * the CLOSE_LIVE endpoint, then tells a CloseLiveListener how it went. onPreExecute notifies the
 * listener and opens a progress dialog only when isShowDialog is true; each outcome callback
 * closes that dialog if one was created. On a non-null success response, the listener is called
 * first and then the value stored under live_lsid for the session user is overwritten with an
 * empty string.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.exception.IllegalUserException;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

public class CloseLiveTask extends GsonRequestWrapper<LiveUserInfoContent>{
    private Context mContext;
    private CloseLiveListener mListener;
    private Live live;
    private ProgressDialog progressDialog;
    private String vids;
    private boolean isShowDialog;

    /**
     * live must be non-null because getPostParams reads live.lsid and live.wids without a check; a
     * null or empty vids is simply left out of the request.
     */
    public CloseLiveTask( Context context,Live live,String vids,boolean isShowDialog,CloseLiveListener listener) {
        this.live = live;
        this.mListener = listener;
        this.vids = vids;
        this.isShowDialog = isShowDialog;
        this.mContext = context;
    }



    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CLOSE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("lsid", live.lsid);
        // Only the first wid is sent, and only when the list is non-empty and that entry passes
        // StringUtil.isNotNull; e.g. wids ["a","b"] sends wid=a.
        if(!CommonUtil.isEmpty(live.wids)&&StringUtil.isNotNull(live.wids.get(0))){
            params.put("wid", live.wids.get(0));
        }
        if(StringUtil.isNotNull(vids)){
            params.put("vids", vids);
        }

        // The shared public parameters are added to the same map after the task-specific ones.
        PostParams.generalPubParams(params);
        return params;
    }
    @Override
    protected void onPreExecute() {
        if(mListener!=null){
            // The listener hears about the close before any dialog is shown, so the caller is
            // notified even when isShowDialog is false.
            mListener.onCloseLivePre();
        }
        if(isShowDialog) {
            progressDialog = MProgressDialog.dialog(mContext, "结束直播..");
        }
    }
    @Override
    protected void onAuthFailure(int errorCode) {
        if(mListener != null){
            mListener.onCloseLiveFail();
        }
        // progressDialog stays null when isShowDialog was false, so this check skips dismiss when
        // no dialog was ever created.
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        if(mListener != null){
            mListener.onCloseLiveFail();
        }
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {

        if(mListener != null){
            if(response != null){
                mListener.onCloseLiveSuccess(response);
                // The stored lsid is changed only after the listener has handled the success. If
                // the session user cannot be obtained, the IllegalUserException is printed and the
                // dialog is still dismissed below.
                try {
                    UserInfo userinfo = Session.getInstance().getUserInfo();
                    if(userinfo!=null){
                        PrefsUtil.setLiveLsid(userinfo,"live_lsid","");
                    }
                } catch (IllegalUserException e) {
                    e.printStackTrace();
                }
            }else{
                mListener.onCloseLiveFail();
            }
        }
        if (mContext != null && progressDialog != null) {
            MProgressDialog.dismiss(progressDialog);
        }
    }
    /**
     * onCloseLivePre fires from onPreExecute, and each outcome callback then calls exactly one of
     * the other two methods.
     */
    public interface CloseLiveListener {
        void onCloseLiveSuccess(LiveUserInfoContent response);
        void onCloseLivePre();
        void onCloseLiveFail();
    }
}
