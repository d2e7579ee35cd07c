/*
 * Shows the user's uploads as local UploadingVideo rows followed by server pages from
 * UPLOAD_VIDEO_LIST. requestData reads the local rows only on a first load and then starts
 * GetUploadVideos. Its onSuccess appends server videos to uploadVideos, while both failure
 * callbacks fall back to the local rows. mContent carries last_pos from one call to the next.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.UploadingVideoDao;
import com.belvilor.android.framework.store.model.UploadingVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.UploadVideoContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

import java.util.ArrayList;
import java.util.List;

public class MyUploadPresenter extends BasePresenter {

	private UploadVideoContent mContent;
	/**
	 * Holds the local rows on a first load plus the server videos; it is set to null before a
	 * further page, so only that page's videos are delivered.
	 */
	private List<UploadingVideo> uploadVideos;

	@Override
	protected void getData() {
		requestData();
	}

	private void requestData(){
		// A further page needs an earlier response whose last_pos is not -1, and an mLoadType
		// other than 1.
		boolean loadMore = mContent != null && mContent.last_pos != -1 && mLoadType != 1;
		if (loadMore) {
			uploadVideos = null;
		}
		try {
			String uid = Session.getInstance().getUserInfo().uid;
			if(!loadMore && StringUtil.isNotNull(uid)){
				// Only rows for the session uid are read; rows with status 101 are left out, and
				// the newest uploadTime comes first.
				uploadVideos = DaoManager.getDao(UploadingVideoDao.class).queryBuilder()
						.where(UploadingVideoDao.Properties.uid.eq(uid))
						.where(UploadingVideoDao.Properties.status.notEq(101))
						.orderDesc(UploadingVideoDao.Properties.uploadTime).list();
			}
		} catch (Exception e) {
			// Errors from the session lookup or the query are only logged; the request below still
			// runs and uploadVideos keeps its previous value.
			LogUtil.e(e);
		}
		new GetUploadVideos().start(UploadVideoContent.class);
	}

	/**
	 * Latest server response; null before the first success or after a null response.
	 */
	public UploadVideoContent getHeaderContent() {
		return mContent;
	}

	private class GetUploadVideos extends GsonRequestWrapper<UploadVideoContent> {
		@Override
		protected String generalUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 20);
			if (mContent != null
					&& mContent.last_pos != -1 && mLoadType != 1) {
				pb.append("offset", mContent.last_pos);
			} else {
				pb.append("offset", 0);
			}

			return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().UPLOAD_VIDEO_LIST);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			if (mListener != null) {
				// On failure any local rows are shown as a complete list.
				if(CommonUtil.isEmpty(uploadVideos)){
					mListener.onEmpty();
				}else{
					mListener.onProvideVideos(uploadVideos, true);
				}
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if (mListener != null) {
				if(CommonUtil.isEmpty(uploadVideos)){
					mListener.onEmpty();
				}else{
					mListener.onProvideVideos(uploadVideos, true);
				}
			}
		}

		@Override
		protected void onSuccess(UploadVideoContent content) {
			// A null response sets mContent to null, so the next request starts at offset 0.
			mContent = content;
			if (content != null) {
				Keeper.saveTopic(content.topics, true);
			}
			if(content != null && !CommonUtil.isEmpty(mContent.videos)){
				if(CommonUtil.isEmpty(uploadVideos)){
					uploadVideos = new ArrayList<UploadingVideo>();
				}
				uploadVideos.addAll(mContent.videos);
			}
			if (mListener != null) {
				if (CommonUtil.isEmpty(uploadVideos)) {
					mListener.onEmpty();
				} else {
					// without a response only the local uploads are shown, so there is nothing more to load
					mListener.onProvideVideos(uploadVideos,
							mContent == null || mContent.last_pos == -1);
				}
			}
		}
	}
}
