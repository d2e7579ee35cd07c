/*
 * Deletes one dynamic entry by its trid, sent as a URL parameter, and reflects the outcome in the
 * UI. An optional progress dialog opens in onPreExecute, and each result path closes it. On
 * success it shows a toast and removes the row at the stored position from the adapter's list. It
 * then passes the deleted id to the listener. Network failure, auth failure and a response whose
 * success flag is false all show the same retry toast.
 */
package com.belvilor.android.vertical_streetdance.dynamic.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.dialog.MProgressDialog;
import com.belvilor.android.vertical_streetdance.dynamic.interfacer.DynamicActionListener;
import com.belvilor.android.vertical_streetdance.dynamic.model.DynamicInfo;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsCardAdapter;

/**
 * 删除动态
 */
public class DynamicDeleteTask extends GsonRequestWrapper<ResultInfoContent>{

    private ProgressDialog mDialog;
    private Context mContext;
    private DynamicInfo mDynamicInfo;
    private int mPosition;
    private String mRefer;
    private boolean mShowLoding;
    private AbsCardAdapter mAdapter;
    private DynamicActionListener mListener;

    public DynamicDeleteTask(Context context, DynamicInfo dynamicInfo, int position, String refer,boolean showLoding,AbsCardAdapter adapter,DynamicActionListener listener){
        this.mContext = context;
        this.mDynamicInfo = dynamicInfo;
        this.mPosition = position;
        this.mRefer = refer;
        this.mShowLoding = showLoding;
        this.mAdapter = adapter;
        this.mListener = listener;
    }

    @Override
    public void start(Class<ResultInfoContent> clazz) {
        // Offline: show the network-error toast and skip the request entirely.
        if(!NetworkUtil.isConnected(mContext)){
            CommonUtil.showToast(mContext,R.string.net_error,Toast.LENGTH_SHORT);
        }else{
            super.start(clazz);
        }
    }
    @Override
    protected String generalUrl() {
        // With a null mDynamicInfo no trid parameter is added, so the URL carries no id.
        ParamBuilder pb  = new ParamBuilder();
        if (mDynamicInfo != null) {
            pb.append("trid", mDynamicInfo.trId);
        }
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().DYNATIC_DELETE_URL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // mDialog stays null when loading is off; hideDialog checks for that.
        if(mShowLoding){
            mDialog = MProgressDialog.dialog(mContext,"正在删除动态，请稍后。。。");
        }

    }

    @Override
    protected void onAuthFailure(int status) {
        CommonUtil.showToast("动态删除失败,请稍后重试");
        hideDialog();
    }

    @Override
    protected void onError(int status, VolleyError error) {
        CommonUtil.showToast("动态删除失败,请稍后重试");
        hideDialog();
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        // The dialog is closed before the response is examined, so it goes away whether the server
        // reports success or not.
        hideDialog();
        if (response != null && response.success) {
            CommonUtil.showToast( "动态删除成功");
            // Removal happens only when an adapter is given and the stored position is still below
            // the list size; otherwise the list is left untouched and only the listener is told.
            if(mAdapter!= null &&mPosition< mAdapter.getList().size() ){
                mAdapter.getList().remove(mPosition);
                mAdapter.notifyDataSetChanged();
            }
            if(mListener!= null){
                // Called after the adapter update, with the same trid that was sent in the request
                // URL.
                mListener.dynamicDeleteSuccess(mDynamicInfo.trId);
            }
        }else{
            CommonUtil.showToast("动态删除失败,请稍后重试");
        }
    }

    /**
     * Does nothing when no dialog was created, which is the case whenever showLoding was false.
     */
    private void hideDialog(){
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
