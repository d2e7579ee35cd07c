/*
 * Fetches an STSData credential from the server before an image upload. The request is a GET whose
 * query string, built in generalUrl, carries the file name and size. When an UploadLiveData is
 * given, it also carries optional data and type hints. The failure hooks show a long toast and
 * call onUploadImgSTSDataFail, while success delivers the inner STSData only when it is present.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.STSData;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.STData;
import com.belvilor.android.vertical_streetdance.live.model.UploadLiveData;

public class UploadImgSTSDataTask extends GsonRequestWrapper<STData> {

    private Context mContext;
    private String filename;
    private UploadImgSTSDataListener mListener;
    private long filesize;
    private UploadLiveData liveData;

    public UploadImgSTSDataTask(Context mContext, String filename, long filesize, UploadLiveData liveData, UploadImgSTSDataListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.filename = filename;
        this.filesize = filesize;
        this.liveData = liveData;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        builder.append("filename", filename);
        builder.append("filesize", filesize);
        // A null liveData sends only filename and filesize.
        if (liveData != null) {
            // data is sent only when it equals 1; any other value is left out rather than sent.
            if (liveData.data == 1) {
                builder.append("data", 1);
            }
            String type = "";
            // Numeric type codes map to server names: 1 to live_poster, 2 to interest and 3 to
            // album. Any other code leaves type empty, so the parameter is skipped. For example,
            // type 2 with data 0 yields filename, filesize and type=interest.
            if (liveData.type == 1) {
                type = "live_poster";
            } else if (liveData.type == 2) {
                type = "interest";
            } else if (liveData.type == 3) {
                type = "album";
            }

            if (StringUtil.isNotNull(type)) {
                builder.append("type", type);
            }
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_STS);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast(mContext, "获取凭证失败", Toast.LENGTH_LONG);
        if (mListener != null) {
            mListener.onUploadImgSTSDataFail();
        }
    }

    @Override
    protected void onSuccess(STData result) {
        if (mListener != null) {
            // A response with no data object counts as failure, so the success callback never
            // receives null.
            if (result == null || result.data == null) {
                mListener.onUploadImgSTSDataFail();
            } else {
                mListener.onUploadImgSTSDataSuccess(result.data);
            }
        }
    }

    public interface UploadImgSTSDataListener {

        public void onUploadImgSTSDataSuccess(STSData data);

        public void onUploadImgSTSDataFail();
    }
}
