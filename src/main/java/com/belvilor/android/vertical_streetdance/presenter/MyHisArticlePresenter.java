/*
 * Fetches the article history from the server twenty items per page and reports the cards to
 * mListener. GetHisArticleTask pages from the last_pos of the previous response in mContent unless
 * mLoadType is 1. It saves returned topics through Keeper and turns an empty response, an auth
 * failure or an error into onEmpty.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

public class MyHisArticlePresenter extends BasePresenter {

	public CardContent mContent;

	@Override
	protected void getData() {
		new GetHisArticleTask().start(CardContent.class);
	}

	public class GetHisArticleTask extends GsonRequestWrapper<CardContent> {

		@Override
		protected void onSuccess(CardContent response) {
			// Kept even when null, which sends the next request back to start 0.
			mContent = response;

			if (response != null) {
				Keeper.saveTopic(mContent.topics, true);
			}
			if (mContent != null && !CommonUtil.isEmpty(mContent.cards)) {
				if (mListener != null) {
					// The flag is true exactly when last_pos is -1.
					mListener.onProvideVideos(response.cards, mContent.last_pos != -1 ? false : true);
				}
			} else {
				if (mListener != null) {
					mListener.onEmpty();
				}
			}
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
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// For example, last_pos 20 with mLoadType 2 gives start=20.
			if (mContent != null && mLoadType != 1) {
				pb.append("start", mContent.last_pos);
			} else {
				pb.append("start", 0);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_ARTICLE_HISTORY);
		}

	}

}
