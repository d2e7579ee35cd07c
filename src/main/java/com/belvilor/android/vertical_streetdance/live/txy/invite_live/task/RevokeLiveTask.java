/*
 * Asks the server to revoke a scheduled live by its lsid and reports the outcome to a
 * RevokeLiveListener. It gives GsonRequestWrapper the REVOKE_LIVE URL and the form parameters. It
 * turns the auth-failure, error and success hooks into one of two listener calls, and the two
 * failure hooks also show a long toast.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class RevokeLiveTask extends GsonRequestWrapper<ResultInfoContent> {

    private Context mContext;
    private RevokeLiveListener mListener;
    private String lsid;

    public RevokeLiveTask(Context mContext, String lsid, RevokeLiveListener mListener) {
        this.mContext = mContext;
        this.lsid = lsid;
        this.mListener = mListener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().REVOKE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The lsid goes into the map first, then PostParams.generalPubParams adds the shared
        // public parameters to that same map.
        params.put("lsid", lsid);
        PostParams.generalPubParams(params);
        return params;
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, "撤销预告失败， 请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onRevokeLiveFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast(mContext, "撤销预告失败， 请稍后重试", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onRevokeLiveFail();
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent content) {
        if (mListener != null) {
            if(content != null && content.success) {
                mListener.onRevokeLiveSuccess();
            } else {
                mListener.onRevokeLiveFail();
            }
        }
    }

    public interface RevokeLiveListener {
        void onRevokeLiveSuccess();
        void onRevokeLiveFail();
    }
}
