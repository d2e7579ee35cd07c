/*
 * Fetches the play-later card list from GET_PLAY_LATER in pages of 20 and passes each page to the
 * listener. getData starts a GetPlayLaterTask. Its generalUrl reads the previous response in
 * mContent to choose the start offset, and onSuccess replaces mContent so the next call continues
 * from there.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

/**
 * 稍后播放
 */
public class MyPlayLaterPresenter extends BasePresenter {

    private CardContent mContent;

    @Override
    protected void getData() {
        new GetPlayLaterTask().start(CardContent.class);
    }

    private class GetPlayLaterTask extends GsonRequestWrapper<CardContent> {

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("size", 20);
            // Starts at 0 before any response, after a last_pos of -1, or when mLoadType is 1;
            // otherwise it continues from the previous last_pos.
            if (mContent != null
                    && mContent.last_pos != -1 && mLoadType != 1) {
                pb.append("start", mContent.last_pos);
            } else {
                pb.append("start", 0);
            }

            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_PLAY_LATER);
        }

        /**
         * Both failure paths report an empty list and make no further request.
         */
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
            if (content != null) {
                Keeper.saveTopic(content.topics, true);
            }
            if (mListener != null) {
                if (content != null) {
                    mContent = content;
                    // cards is passed on as received, even when empty; a last_pos of -1 marks the
                    // end.
                    mListener.onProvideVideos(content.cards, content.last_pos == -1);
                } else {
                    mListener.onEmpty();
                }
            }
        }
    }
}
