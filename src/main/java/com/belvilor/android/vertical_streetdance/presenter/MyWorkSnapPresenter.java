/*
 * Fetches a page of the current user's published snap cards and passes them to the presenter
 * listener. getData starts a GsonRequestWrapper subclass whose URL asks for 20 items from a start
 * offset taken from the previous response's last_pos. On success the response is cached in
 * mContent, its topics are saved through Keeper, and its cards go to onProvideVideos. Auth
 * failures, request errors and null responses all call onEmpty. getHeaderContent returns the
 * latest cached response.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

public class MyWorkSnapPresenter extends BasePresenter {
	/**
	 * Latest successful response; besides feeding getHeaderContent, its last_pos is the paging
	 * cursor for the next request, and it is replaced only when a response is non-null.
	 */
	private CardContent mContent;

	@Override
	protected void getData() {
		new RequestData().start(CardContent.class);
	}
	
	public CardContent getHeaderContent() {
		return mContent;
	}

	private class RequestData extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// last_pos of -1 means there is nothing more to load; load type 1 restarts from the beginning
			if(mContent == null || mContent.last_pos == -1 || 1 == mLoadType) {
				pb.append("start", 0);
			}else {
				// For example, a previous response with last_pos 40 makes the next request ask for
				// start=40, size=20.
				pb.append("start", mContent.last_pos);
			}
			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),WaquAPI.getInstance().MY_PUBLISH_SNAP);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			if(mListener != null)
				mListener.onEmpty();
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if(mListener != null)
				mListener.onEmpty();
		}

		@Override
		protected void onSuccess(CardContent content) {
			if(content != null) {
				// Topics are stored before the cards reach the listener, so they are already saved
				// when onProvideVideos runs.
				Keeper.saveTopic(content.topics, true);
			}
			if(content != null) {
				mContent = content;
				if(mListener != null){
					// hasEnd is true exactly when the server returned last_pos -1, meaning no
					// further page.
					mListener.onProvideVideos(mContent.cards, mContent.last_pos == -1);
				}
			}else {
				if(mListener != null){
					mListener.onEmpty();
				}
			}
		}

	}
}
