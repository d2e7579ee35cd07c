/*
 * Base RecyclerView adapter for Video items that keeps the referring WID, CID, query and current
 * video, and logs viewed videos to the local event store.
 */
package com.belvilor.android.vertical_streetdance.ui.adapters;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public abstract class AbsRecyclerVideoAdapter extends AbsRecyclerAdapter<Video>{

	protected String mReferWid;
	public String mReferCid;
	public String mQuery;

	protected Video mCurPlayVideo;

	public void setCurPlayVideo(Video video) {
		mCurPlayVideo = video;
	}

	public AbsRecyclerVideoAdapter(Context context, String refer) {
		super(context, refer);
	}

	public void setReferWid(String referWid) {
		this.mReferWid = referWid;
	}

	/**
	 * The event carries the video's wid, ctag and hash code with the given cid, otag and position,
	 * plus this adapter's refer fields. rseq is set only if the context is a BaseActivity, and
	 * video must be non-null.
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
