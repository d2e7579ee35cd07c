/*
 * Builds one combined list of the user's local Snap drafts followed by published cards from
 * MY_PUBLISH_SNAP. getData fills mSnaps from the database on the calling thread, then starts
 * RequestData, whose request size depends on how many drafts were found. The callbacks append
 * server cards to mSnaps and report it, or report the drafts alone on failure. getTotalSnaps reads
 * totalNum from the last response.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;

import java.util.ArrayList;
import java.util.List;

public class MyWorkRoomPresenter extends BasePresenter {

	/**
	 * It is cleared at the start of each getData call.
	 */
	private List<CardContent.Card> mSnaps = new ArrayList<CardContent.Card>();
	/**
	 * Last response; it is null before any success or after a null response, and only
	 * getTotalSnaps reads it.
	 */
	private CardContent mContent;

	@Override
	protected void getData() {
		mSnaps.clear();
		UserInfo user = Session.getInstance().getCurUserInfo();
			// Drafts are loaded only for a logged-in session user with a non-empty uid; otherwise
			// the list holds only server cards.
			if(Session.getInstance().isLogined() && user != null && StringUtil.isNotNull(user.uid)){
				List<Snap> snaps = DaoManager.getDao(SnapDao.class).getAllSnapByUser(user.uid);
				for (Snap snap : snaps) {
					CardContent.Card vo = new CardContent.Card();
					vo.qudian = snap;
					// Drafts are tagged with ct "qudian" and vdt "qudian_draft".
					vo.ct = "qudian";
					vo.vdt = "qudian_draft";
					mSnaps.add(vo);
				}
			}
			new RequestData().start(CardContent.class);
	}

	public int getTotalSnaps(){
		return mContent == null ? 0 : mContent.totalNum;
	}

	private class RequestData extends GsonRequestWrapper<CardContent> {

		@Override
		protected String generalUrl() {
			ParamBuilder sb = new ParamBuilder();
			// Asks only for the slots the drafts leave free; for example 3 drafts request 7. With
			// 10 drafts or more it still asks for one, so the page size stays valid.
			sb.append("size", Math.max(1, 10 - mSnaps.size()));
			// Always asks for the first page; no paging state is kept between calls.
			sb.append("start", 0);
			return WaquAPI.getInstance().parseGetUrl(sb.getParamList(), WaquAPI.getInstance().MY_PUBLISH_SNAP);
		}

		@Override
		protected void onAuthFailure(int errorCode) {
			if (mListener != null) {
				// When the request fails, the drafts alone are reported as a complete list.
				if(!CommonUtil.isEmpty(mSnaps)){
					mListener.onProvideVideos(mSnaps, true);
				}else{
					mListener.onEmpty();
				}
			}
		}

		@Override
		protected void onError(int errorCode, VolleyError error) {
			if (mListener != null) {
				if(!CommonUtil.isEmpty(mSnaps)){
					mListener.onProvideVideos(mSnaps, true);
				}else{
					mListener.onEmpty();
				}
			}
		}

		@Override
		protected void onSuccess(CardContent content) {
			mContent = content;
			if(content != null){
				Keeper.saveTopic(content.topics, true);
				if(!CommonUtil.isEmpty(content.cards)){
					mSnaps.addAll(content.cards);
				}

				if(mListener != null){
					if (!CommonUtil.isEmpty(mSnaps)) {
						// Drafts stay ahead of the server cards; a last_pos of -1 marks the list
						// as complete.
						mListener.onProvideVideos(mSnaps, content.last_pos == -1);
					}else{
						mListener.onEmpty();
					}
				}
			}else if(mListener != null){
				mListener.onEmpty();
			}
		}
	}
}
