/*
 * Calls the NEED_2_REGISTER endpoint with no extra query parameters while a progress dialog is
 * shown, then passes the ResultInfoContent to a Need2RegisterListener. Auth failure and network
 * error are handled the same way: a toast, a call to onNeed2RegisterFail, and closing the dialog.
 * On success the response is forwarded as is.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

/**
 * 是否弹出注册页面
 */
public class Need2RegisterTask extends GsonRequestWrapper<ResultInfoContent> {

    private Context mContext;
    private Need2RegisterListener mListener;
    private ProgressDialog progressDialog;

    public Need2RegisterTask(Context context, Need2RegisterListener listener){
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is opened unconditionally and held in a field so the outcome callbacks can
        // cancel it.
        progressDialog = MProgressDialog.dialog(mContext,"正在验证主播权限");
    }

    @Override
    protected String generalUrl() {
        ParamBuilder paramBuilder = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList() , WaquAPI.getInstance().NEED_2_REGISTER);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, "获取直播权限失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener!=null){
            mListener.onNeed2RegisterFail();
        }
        // The dialog is cancelled only while a context exists, and the field is then cleared so it
        // cannot be cancelled twice.
        if(mContext!=null&&progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast(mContext, "获取直播权限失败，请稍后重试", Toast.LENGTH_LONG);
        if(mListener!=null){
            mListener.onNeed2RegisterFail();
        }
        if(mContext!=null&&progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        if(mListener != null){
            // There is no null or success check here, so interpreting the result is left to the
            // listener.
            mListener.onNeed2RegisterSuccess(response);
        }
        if(mContext!=null&&progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }




    public interface Need2RegisterListener{
        void onNeed2RegisterSuccess(ResultInfoContent response);
        void onNeed2RegisterFail();
    }
}
