/*
 * Loads the user's messages as UserMsgContent pages of 20 from USER_MY_COMMENT and reports the
 * data list to the listener. LoadCommentRequest builds the URL from lastPos of the previous
 * response in mContent. onSuccess overwrites mContent with each result.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.UserMsgContent;

public class MySysMsgPresenter extends BasePresenter {

    private UserMsgContent mContent;

    @Override
    protected void getData() {
        new LoadCommentRequest().start(UserMsgContent.class);
    }

    private class LoadCommentRequest extends GsonRequestWrapper<UserMsgContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // Start is 0 for the first load, after a lastPos of -1, or when mLoadType is 1;
            // otherwise it is the previous lastPos.
            if (mContent != null
                    && mContent.lastPos != -1 && mLoadType != 1) {
                pb.append("start", mContent.lastPos);
            } else {
                pb.append("start", 0);
            }

            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_MY_COMMENT);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (mListener != null) {
                mListener.onEmpty();
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (mListener != null) {
                mListener.onEmpty();
            }
        }

        @Override
        protected void onSuccess(UserMsgContent content) {
            // Stored before the checks, so a null response makes the next request start again at
            // 0.
            mContent = content;
            if (mContent == null || CommonUtil.isEmpty(mContent.data)) {
                if (mListener != null) {
                    mListener.onEmpty();
                }
                return;
            }
            if (mListener != null) {
                // The data list is handed over as received; a lastPos of -1 marks the last page.
                mListener.onProvideVideos(mContent.data, mContent.lastPos == -1);
            }
        }
    }
}
