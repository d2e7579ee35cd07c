/*
 * Fetches recommended live rooms for an anchor and a room, and hands the parsed LiveContent to a
 * listener. The parameters travel in the URL that generalUrl builds, so no POST body is supplied.
 * The caller starts the task through the GsonRequestWrapper base.
 */
package com.belvilor.android.vertical_streetdance.live.txy.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveContent;

public class RecommondLiveTask extends GsonRequestWrapper<LiveContent> {
    private String lsid;
    private String mAnchor;

    private Context mContext;

    private GetRecommondLivesListener mListener;

    public RecommondLiveTask(Context context, String Anchor, String lsid, GetRecommondLivesListener listener) {
        mContext = context;
        mAnchor = Anchor;
        this.lsid = lsid;
        mListener = listener;
    }


    @Override
    protected String generalUrl() {
        // anchorid and lsid are appended as query parameters, and parseGetUrl merges them with the
        // GET_LIVE_RECOMMOND_LIVES address.
        ParamBuilder paramBuilder = new ParamBuilder();
        paramBuilder.append("anchorid", mAnchor);
        paramBuilder.append("lsid", lsid);

        return WaquAPI.getInstance().parseGetUrl(paramBuilder.getParamList(), WaquAPI.getInstance().GET_LIVE_RECOMMOND_LIVES);
    }

    /**
     * Auth failure is left empty, so in that case the listener gets neither callback.
     */
    @Override
    protected void onAuthFailure(int errorCode) {
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        if (mListener != null) {
            mListener.onGetRecommondLivesFail();
        }
    }

    @Override
    protected void onSuccess(LiveContent response) {
        // The response is passed through with no success or null check, so the listener may
        // receive null.
        if (mListener != null) {
            mListener.onGetRecommondLivesSuccess(response);
        }
    }

    public interface GetRecommondLivesListener {
        /**
         * 请求成功
         *
         * @param content
         */
        public void onGetRecommondLivesSuccess(LiveContent content);

        /**
         * 请求失败
         */
        public void onGetRecommondLivesFail();
    }


}
