/*
 * Loads live user information for an anchor and reports it to a LiveUserInfoListener. The anchor
 * id goes into a GET query built in generalUrl. Auth failure and network error both show a failure
 * toast and call getUserInfoFail. A response counts as success only when it is non-null with
 * success set.
 */
package com.belvilor.android.vertical_streetdance.live.txy.invite_live.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.LiveUserInfoContent;

public class UserInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {
    private Context mContext;
    private LiveUserInfoListener mListener;
    private String uid;

    public UserInfoTask(Context mContext, String uid, LiveUserInfoListener mListener) {
        this.mContext = mContext;
        this.uid = uid;
        this.mListener = mListener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        // When uid fails StringUtil.isNotNull, the anchor parameter is left out and LIVE_USER_INFO
        // is requested with no anchor.
        if (StringUtil.isNotNull(uid)) {
            builder.append("anchor", uid);
        }
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_USER_INFO);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // This toast overload takes no Context, unlike the other tasks; mContext is only stored
        // and never read in this class.
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        CommonUtil.showToast("获取用户信息失败");
        if (mListener != null) {
            mListener.getUserInfoFail();
        }
    }

    @Override
    protected void onSuccess(LiveUserInfoContent content) {
        if (content == null || !content.success) {
            if (mListener != null) {
                mListener.getUserInfoFail();
            }
        } else {
            if (mListener != null) {
                mListener.getUserInfoSuccess(content);
            }
        }
    }

    public interface LiveUserInfoListener {
        void getUserInfoSuccess(LiveUserInfoContent content);

        void getUserInfoFail();
    }
}
