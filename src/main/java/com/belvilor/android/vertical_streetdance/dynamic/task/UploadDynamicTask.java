/*
 * Publishes a picture-text dynamic. The DynamicPic's picture URLs (as one JSON string), size,
 * ratio, id and description are sent as post parameters to the upload URL along with the common
 * public parameters. The outcome goes to UploadDynamicListener. Network and auth failures both map
 * to onFail. A reply whose success flag is false maps to onFailDelete and carries the response.
 */
package com.belvilor.android.vertical_streetdance.dynamic.task;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class UploadDynamicTask extends GsonRequestWrapper<ResultInfoContent>{

    private DynamicPic mDynamicPic;
    private UploadDynamicListener mUploadDynamicListener ;
    public UploadDynamicTask(DynamicPic dynamicPic,UploadDynamicListener listener){

        this.mDynamicPic = dynamicPic;
        this.mUploadDynamicListener = listener;

    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // Unlike the praise task, this builds its own map and lets PostParams.generalPubParams add
        // the common parameters after the item fields.
        ArrayMap<String,String> pb = new ArrayMap<>();
        LogUtil.d("上传动态  参数  "+JsonUtil.toJson(mDynamicPic.picUrls));
        // The whole URL list becomes one JSON string under a single key, not repeated fields;
        // width, height and ratio are sent as their decimal text.
        pb.put("picUrls",JsonUtil.toJson(mDynamicPic.picUrls));
        pb.put("width",String.valueOf(mDynamicPic.width));
        pb.put("height",String.valueOf(mDynamicPic.height));
        // The picture's did goes out under the key trid.
        pb.put("trid",mDynamicPic.did);
        pb.put("desc",mDynamicPic.desc);
        pb.put("ratio", String.valueOf(mDynamicPic.ratio));
        PostParams.generalPubParams(pb);
        return pb;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().UPLOAD_DYNAMIC;
    }

    @Override
    protected void onAuthFailure(int status) {
        if(mUploadDynamicListener  != null){
            mUploadDynamicListener.onFail();
        }
    }

    @Override
    protected void onError(int status, VolleyError error) {
        if(mUploadDynamicListener  != null){
            mUploadDynamicListener.onFail();
        }
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        if(mUploadDynamicListener  != null){
            // The success flag alone decides between onSuccess and onFailDelete; both receive the
            // full response so the caller can read its details.
            if(response.success) {
                mUploadDynamicListener.onSuccess(response);
            }else{
                mUploadDynamicListener.onFailDelete(response);
            }
        }
    }

    public interface UploadDynamicListener{

        public void onFail();
        public void onFailDelete(ResultInfoContent response);
        public void onSuccess(ResultInfoContent response);

    }
}
