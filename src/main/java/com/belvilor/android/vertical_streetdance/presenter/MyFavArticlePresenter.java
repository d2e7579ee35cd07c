/*
 * Fetches the favored-article list from the server twenty items per page. LoadDataTask builds the
 * request from mLoadType and the last response held in favContent. On success it saves topics
 * through Keeper, sends root topics on a first-page load and then sends the cards; auth failures
 * and errors both end in onEmpty.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.HistoryContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

import java.util.List;

public class MyFavArticlePresenter extends BasePresenter {

	public HistoryContent favContent;

	@Override
	protected void getData() {
		new LoadDataTask().start(HistoryContent.class);
	}

	private final class LoadDataTask extends GsonRequestWrapper<HistoryContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// A first-page load, or a request with no earlier response, starts at 0; later pages
			// start at the previous last_pos, e.g. last_pos 20 with mLoadType 2 gives start=20.
			if (favContent != null && mLoadType != 1) {
				pb.append("start", favContent.last_pos);
			} else {
				pb.append("start", 0);
			}

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_FAVOR_ARTICLE_LIST);
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}

		@Override
		protected void onSuccess(HistoryContent response) {
			// Stored even when null, so the next page request falls back to start 0.
			favContent = response;
			if (response != null) {
				Keeper.saveTopic(response.topics, true);
				Keeper.saveTopic(response.rootTopics, true);
			}
			// Topics go out only on a first-page load, and onProvideTopics(null) is sent when
			// there are no root topics so the listener still gets a topics callback.
			if (mLoadType == 1) {
				if (favContent != null && !CommonUtil.isEmpty(favContent.rootTopics)) {
					List<Topic> topicList = response.rootTopics;
					if (mListener != null) {
						mListener.onProvideTopics(topicList);
					}
				} else {
					if (mListener != null) {
						mListener.onProvideTopics(null);
					}
				}
			}
			if (favContent != null && !CommonUtil.isEmpty(favContent.cards)) {
				if (mListener != null) {
					// The flag is true exactly when last_pos is -1.
					mListener.onProvideVideos(response.cards, favContent.last_pos != -1 ? false : true);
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

	}

}
