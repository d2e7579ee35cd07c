/*
 * Deletes one or more posters by joining their ids into a single comma-separated id parameter for
 * the LIVE_DELETE_POSTERS endpoint. onPreExecute opens a progress dialog, and each outcome
 * callback cancels it and clears the field. The listener hears success only when the response is
 * non-null and its success flag is true.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.live.model.Poster;

import java.util.List;

/**
 * 删除海报
 */
public class DeletePostesTask extends GsonRequestWrapper<ResultInfoContent> {
    private Context mContext;
    private DeletePostersListener mListener;
    private List<Poster> posters;
    private ProgressDialog progressDialog;
    /**
     * posters must be non-null because getPostParams iterates it directly.
     */
    public DeletePostesTask(Context context,List<Poster> posters,DeletePostersListener listener){
        this.mContext = context;
        this.posters = posters;
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Among the tasks here, only this one calls the superclass onPreExecute, and it does so
        // before opening its own dialog.
        super.onPreExecute();
        progressDialog = MProgressDialog.dialog(mContext,"删除封面图中");
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().LIVE_DELETE_POSTERS;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String,String> params = new ArrayMap<String, String>();
        StringBuilder ids = new StringBuilder();
        // A comma is appended after every id except the last. Ids 3, 7 and 9 give "3,7,9", a
        // single poster gives just its id, and an empty list sends an empty string.
        for (int i=0;i<posters.size();i++){
            ids.append(posters.get(i).id+(i==posters.size()-1?"":","));
        }
        params.put("id",ids.toString());
        PostParams.generalPubParams(params);
        return params;
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        if(mListener != null){
            mListener.onDeletePostersFail();
        }
        if(progressDialog!=null){
            // Each callback checks for null before cancelling and then nulls the field, so the
            // same dialog is not cancelled again.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        // With no network a toast says so first; either way the listener is told and the dialog
        // closes.
        if(!NetworkUtil.isConnected(mContext)){
            CommonUtil.showToast(mContext, "网络未链接，请检查后重试", Toast.LENGTH_LONG);
        }
        if(mListener != null){
            mListener.onDeletePostersFail();
        }
        if(progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        if(mListener != null){
            // A response that arrives but reports success false is treated the same as a failed
            // request.
            if(response != null && response.success){
                mListener.onDeletePostersSuccess();
            }else{
                mListener.onDeletePostersFail();
            }
        }
        if(progressDialog!=null){
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    public interface DeletePostersListener{
        void onDeletePostersSuccess();
        void onDeletePostersFail();
    }
}
