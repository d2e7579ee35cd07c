/*
 * Base RecyclerView adapter for card items that also keeps the referring WID, CID, query and
 * currently played video, and records a viewed-video event in the local store.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public abstract class AbsRecyclerCardAdapter  extends AbsRecyclerAdapter<CardContent.Card>{

	protected String mReferWid;
	public String mReferCid;
	public String mQuery;

	public Video mCurPlayVideo;

	public void setCurPlayVideo(Video video) {
		mCurPlayVideo = video;
	}

	public AbsRecyclerCardAdapter(Context context, String refer) {
		super(context, refer);
	}

	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	/**
	 * Builds an event from the video's wid, ctag and hash code plus the given cid, otag and
	 * position, and adds the adapter's refer fields. rseq is filled only when the context is a
	 * BaseActivity. video must not be null.
	 */
	protected void analyticsScanedWids(Video video, String cid, String otag, int pos) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), otag);
		le.position = pos;
		le.referCid = mReferCid;
		le.query = mQuery;
		le.referWid = mReferWid;
		if (mContext instanceof BaseActivity) {
			le.rseq = ((BaseActivity)mContext).getReferSeq();
		}
		DaoManager.getDao(LdwEventDao.class).save(le);
	}
}
