/*
 * Sends a praise action for one item as a POST request. The constructor stores the item id and
 * type, and start() supplies the response class. The start override sends only when the device is
 * connected. The request goes to the praise URL with the common post parameters plus rid and type.
 */
package com.belvilor.android.vertical_streetdance.dynamic.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.live.content.ResultInfoContent;

public class DoActionPraiseTask extends GsonRequestWrapper<ResultInfoContent> {

    private Context mContext;
    private String mRefer;
    private String mType;
    private String mRid;
    private boolean isUpvoted;
    public static String PRAISE_TYPE_DYNAMIC = "dynamic";



    public DoActionPraiseTask (Context context,String rid,String type,boolean isUpvoted,String refer){

        this.mContext = context;
        this.mRid = rid;
        this.mType = type;
        this.isUpvoted = isUpvoted;
        this.mRefer = refer;
    }

    /**
     * Convenience entry that supplies the response class; the override below decides whether
     * anything is sent.
     */
    public void start(){
        start(ResultInfoContent.class);
    }



    @Override
    public void start(Class<ResultInfoContent> clazz) {
        // When offline the call returns silently, with no request and no message to the user.
        if (NetworkUtil.isConnected(mContext)) {
            super.start(Request.Method.POST,clazz);
        }
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().DYNATIC_PRAISE;
    }


    @Override
    protected ArrayMap<String, String> getPostParams() {

        // Common parameters come from PostParams first; rid and type are put last, so they replace
        // any same-named entries already in that map.
        ArrayMap<String,String> pb = PostParams.getPostParams();
        pb.put("rid", mRid);
        pb.put("type", mType);
        return pb;
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {

    }

    @Override
    protected void onAuthFailure(int status) {

    }

    @Override
    protected void onError(int status, VolleyError error) {

    }
}
