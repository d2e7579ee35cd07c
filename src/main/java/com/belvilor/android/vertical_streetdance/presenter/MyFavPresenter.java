/*
 * Fetches the favored-video list from the server twenty at a time, optionally limited to one topic
 * through mTopicId. LoadDataTask pages from the last response kept in favContent, saves returned
 * topics through Keeper, then reports root topics and the cards to mListener. Auth failures and
 * errors report onEmpty.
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

public class MyFavPresenter extends BasePresenter {

	public HistoryContent favContent;
	public String mTopicId;

	@Override
	protected void getData() {
		new LoadDataTask().start(HistoryContent.class);
	}

	private final class LoadDataTask extends GsonRequestWrapper<HistoryContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			// A stored last_pos of -1 also resets the start: with mLoadType 2 and last_pos 40 the
			// request uses start=40, while with last_pos -1 it uses start=0.
			if (favContent != null && favContent.last_pos != -1 && mLoadType != 1) {
				pb.append("start", favContent.last_pos);
			} else {
				pb.append("start", 0);
			}

			// 获取某个分类下的收藏列表
			if (mTopicId != null) {
				pb.append("cid", mTopicId);
			}

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().GET_FAVOR_VIDEO_LIST);
		}

		@Override
		protected ArrayMap<String, String> getPostParams() {
			return super.getPostParams();
		}

		@Override
		protected void onSuccess(HistoryContent response) {
			favContent = response;
			if (response != null) {
				Keeper.saveTopic(response.topics, true);
				Keeper.saveTopic(response.rootTopics, true);
			}

			// Topics are reported on every page when no topic filter is set, and on each
			// first-page load; a null list is sent when the response has no root topics.
			if (mTopicId == null || mLoadType == 1) {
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
