/*
 * Lists the current user's locally stored Snap drafts without any network call. getData runs the
 * database query on a new background thread and wraps each Snap in a CardContent.Card. It then
 * posts the results through a Handler on the main looper, so the listener is called on the main
 * thread.
 */
package com.belvilor.android.vertical_streetdance.presenter;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.SnapDao;
import com.belvilor.android.framework.store.model.Snap;
import com.belvilor.android.framework.store.model.UserInfo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.content.CardContent;

import java.util.ArrayList;
import java.util.List;

public class MyLocalDraftPresenter extends BasePresenter{

	@Override
	protected void getData() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(mListener != null){
					UserInfo user = Session.getInstance().getCurUserInfo();
					List<Snap> list = new ArrayList<Snap>();
					// With no current user or an empty uid the list stays empty, and the listener
					// gets onEmpty.
					if(user != null && StringUtil.isNotNull(user.uid)){
						list = DaoManager.getDao(SnapDao.class).getAllSnapByUser(user.uid);
					}
					final List<Snap> snaps = list;
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(CommonUtil.isEmpty(snaps)){
								mListener.onEmpty();
							}
						}
					});
					final List<CardContent.Card> snapCards = new ArrayList<CardContent.Card>(snaps.size());
					for (Snap snap : snaps) {
						// Each card carries the Snap in qudian, with ct set to "qudian".
						CardContent.Card vo = new CardContent.Card();
						vo.qudian = snap;
						vo.ct = "qudian";
						snapCards.add(vo);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if(CommonUtil.isEmpty(snapCards)){
								mListener.onEmpty();
							}else{
								// Drafts come as a single page, so the list is always reported as
								// complete.
								mListener.onProvideVideos(snapCards, true);
							}
						}
					});
				}
			}
		});
		thread.start();
	}

}
