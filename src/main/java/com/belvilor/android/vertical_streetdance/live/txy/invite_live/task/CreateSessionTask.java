/*
 * Creates a live session by sending a poster URL, a name, an optional start time, topic and
 * source, and several feature flags to the CREATE_SESSION endpoint. It then forwards the
 * LiveUserInfoContent to a CreateSeesionListener. All inputs arrive through the constructor and
 * are only read in getPostParams. Both failure paths show a toast and call onCreateSessionFail,
 * while success passes the response through without checking it.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.PostParams;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;

public class CreateSessionTask extends GsonRequestWrapper<LiveUserInfoContent> {
    private CreateSeesionListener mListener;
    private String mLiveName;
    private String mLiveTime;
    private Context mContext;
    private String chatRoomId;
    private boolean isRecord;
    private String topicCid;
    private String postUrl;
    private String source;
    private boolean activateMic,autoShowCity,receiveWacoin,openSignedMatch;

    /**
     * The argument order differs from the field order: receiveWacoin comes before activateMic and
     * autoShowCity, and openSignedMatch sits just before the listener, so positional calls must
     * follow this signature.
     */
    public CreateSessionTask(Context mContext, String postUrl, String mLiveName, String mLiveTime, String chatRoomId, boolean isRecord,
                             String topicCid, String source,boolean receiveWacoin,boolean activateMic,
                              boolean autoShowCity,boolean openSignedMatch,CreateSeesionListener listener) {
        this.mListener = listener;
        this.mLiveName = mLiveName;
        this.mLiveTime = mLiveTime;
        this.mContext = mContext;
        this.chatRoomId = chatRoomId;
        this.isRecord = isRecord;
        this.topicCid = topicCid;
        this.postUrl = postUrl;
        this.source = source;
        this.activateMic = activateMic;
        this.openSignedMatch = openSignedMatch;
        this.receiveWacoin = receiveWacoin;
        this.autoShowCity = autoShowCity;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CREATE_SESSION;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // posterUrl and name are put unconditionally, even when they are null.
        params.put("posterUrl",postUrl);
        params.put("name",mLiveName);
        if(StringUtil.isNotNull(mLiveTime)){
            params.put("startTime", mLiveTime);
        }
        // A start time of exactly "0" also adds isRecord and chatRoomId. For example, mLiveTime
        // "0" with isRecord true sends startTime=0, isRecord=true and the chat room id, while any
        // other non-empty time sends only startTime.
        if("0".equals(mLiveTime)){
            params.put("isRecord", String.valueOf(isRecord));
            params.put("chatRoomId", chatRoomId);
        }
        if(StringUtil.isNotNull(topicCid)){
            params.put("topic", topicCid);
        }
        if(StringUtil.isNotNull(source)){
            params.put("source", source);
        }
        // The four flags are always sent, as "true" or "false" via String.valueOf; autoShowCity
        // goes out under the key antoCalCity.
        params.put("openSignedMatch",String.valueOf(openSignedMatch));
        params.put("activateMic",String.valueOf(activateMic));
        params.put("receiveWacoin",String.valueOf(receiveWacoin));
        params.put("antoCalCity",String.valueOf(autoShowCity));
        PostParams.generalPubParams(params);
        return params;
    }
    @Override
    protected void onAuthFailure(int errorCode) {
        // mContext is dereferenced here to read the string resource, so this path needs a non-null
        // context.
        CommonUtil.showToast(mContext, mContext.getString(R.string.offline_upload_video_fail), Toast.LENGTH_LONG);
        if(mListener != null){
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        // Unlike onAuthFailure, this path logs the error code and shows a literal message rather
        // than a string resource.
        LogUtil.d("-------------onError--- "+errorCode);
        CommonUtil.showToast(mContext, "创建直播失败", Toast.LENGTH_LONG);
        if(mListener != null){
            mListener.onCreateSessionFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {
        if(mListener != null){
            // The response reaches the listener without a null check, unlike the tasks here that
            // turn a null body into a failure.
            mListener.onCreateSessionSuccess(response);
        }
    }

    public interface CreateSeesionListener {
        void onCreateSessionSuccess(LiveUserInfoContent response);
        void onCreateSessionFail();
    }
}
