/*
 * Loads pages of 20 cards from GET_SYS_PUSH_MSG, optionally filtered by the public currentTag
 * field, and reports them to the listener. generalUrl takes the start offset from the last
 * non-empty response kept in mContent. onSuccess updates mContent only when a page actually has
 * cards.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

public class MyPushMsgPresenter extends BasePresenter {

    private CardContent mContent;
    /**
     * Read when the request URL is built, so it must be set before getData; null or empty leaves
     * the parameter out.
     */
    public String currentTag;

    @Override
    protected void getData() {
        new GetPushMsgTask().start(CardContent.class);
    }

    private class GetPushMsgTask extends GsonRequestWrapper<CardContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            if(StringUtil.isNotNull(currentTag)){
                builder.append("currentTag", currentTag);
            }
            // Uses the previous last_pos unless no page has been kept or mLoadType is 1; either of
            // those starts at 0.
            if (mContent != null && mLoadType != 1) {
                builder.append("start", mContent.last_pos);
            } else {
                builder.append("start", 0);
            }
            builder.append("size", 20);
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_SYS_PUSH_MSG);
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
        protected void onSuccess(CardContent content) {
            // Topics are passed to Keeper.saveTopic for every non-null response, even one whose
            // cards are empty.
            if (content != null) {
                Keeper.saveTopic(content.topics, true);
            }
            if (mListener != null) {
                // An empty page leaves mContent unchanged, so the following request repeats the
                // same start offset.
                if (content != null && !CommonUtil.isEmpty(content.cards)) {
                    mContent = content;
                    mListener.onProvideVideos(content.cards, content.last_pos == -1);
                } else {
                    mListener.onEmpty();
                }
            }
        }
    }
}
