/*
 * Requests the LIVE_BEFORE endpoint with an empty parameter list and reports to a
 * BeforeLiveListener whether a LivePosterAvailableContent came back. onPreExecute stores a
 * progress dialog in the dialog field, and the auth-failure, error and success callbacks each read
 * that field to dismiss it after notifying the listener.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LivePosterAvailableContent;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;

public class BeforeLiveTask extends GsonRequestWrapper<LivePosterAvailableContent>{

    private Context mContext;
    private BeforeLiveListener mListener;
    private ProgressDialog dialog;

    public BeforeLiveTask(Context context, BeforeLiveListener listener){
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is kept in a field so that whichever outcome callback fires can close it.
        dialog = MProgressDialog.dialog(mContext, "正在获取权限");
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        // The ParamBuilder is passed with nothing appended, so the URL is the endpoint plus
        // whatever parseGetUrl adds on its own.
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList() , WaquAPI.getInstance().LIVE_BEFORE);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, "获取海报失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener!=null){
            mListener.onGetDataFail();
        }
        if(mContext!=null){
            MProgressDialog.dismiss(dialog);
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        // The toast depends on connectivity: with no connection the network message is shown,
        // otherwise the same failure text as onAuthFailure.
        if(!NetworkUtil.isConnected(mContext)){
            CommonUtil.showToast(mContext, "网络不可用，请检查网络设置", Toast.LENGTH_LONG);
        }else{
            CommonUtil.showToast(mContext, "获取海报失败，请稍后重试", Toast.LENGTH_LONG);
        }

        if(mListener!=null){
            mListener.onGetDataFail();
        }
        if(mContext!=null){
            MProgressDialog.dismiss(dialog);
        }
    }

    @Override
    protected void onSuccess(LivePosterAvailableContent response) {
        if(mListener != null){
            // A null body is reported as a failure, so a present listener gets exactly one of
            // onGetDataSuccess or onGetDataFail per completed request.
            if(response != null){
                mListener.onGetDataSuccess(response);
            }else{
                mListener.onGetDataFail();
            }
        }
        if(mContext!=null){
            MProgressDialog.dismiss(dialog);
        }
    }



    /**
     * Implemented by the caller; each outcome callback invokes only one of these two methods.
     */
    public interface BeforeLiveListener{
        void onGetDataSuccess(LivePosterAvailableContent content);
        void onGetDataFail();
    }
}
