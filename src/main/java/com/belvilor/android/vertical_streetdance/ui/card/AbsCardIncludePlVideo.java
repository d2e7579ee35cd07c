/*
 * Provides helpers shared by card views: a range check on title indices, and recording of
 * impression events for videos, playlists and lives. Each analytics method copies item fields,
 * plus the shared refer cid, query and refer wid where it sets them, into an event object and
 * saves it through that event type's DAO. mContext must be a BaseActivity, because the refer
 * sequence is read from it through a cast.
 */
package com.belvilor.android.vertical_streetdance.ui.card;

import android.content.Context;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.LPlwEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpLiveEventDao;
import com.belvilor.android.framework.store.model.LPLiveEvent;
import com.belvilor.android.framework.store.model.LPlwEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;

public class AbsCardIncludePlVideo {
	protected Context mContext;
	
	protected String mReferCid;
	protected String mQuery;
	protected String mReferWid;

	/**
	 * Returns true only when 0 <= sTag <= eTag <= title.length(). For example, with "abcde", the
	 * range 1..5 passes and 3..2 fails. title must be non-null once the order check passes.
	 */
	protected boolean checkRange(String title, int sTag, int eTag) {
		if (eTag < sTag) {
			return false;
		}
		int length = title.length();
		return sTag <=length && eTag<=length && sTag>=0 && eTag>=0;
	}

	protected void analyticsScanedWids(Video video, String cid, String refer, int position) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.referCid = mReferCid;
		le.query = mQuery;
		le.referWid = mReferWid;
		le.rseq = ((BaseActivity)mContext).getReferSeq();
		DaoManager.getDao(LdwEventDao.class).save(le);
	}

	protected void analyticsScanedPlids(PlayList pl, String refer, int pos) {
		// Collects up to two video wids joined by an underscore, such as "w1_w2", and stays empty
		// when there are no videos. pl itself must be non-null, because the event construction
		// below reads pl.id.
		StringBuilder wids = new StringBuilder("");
		if (pl != null && !CommonUtil.isEmpty(pl.videos)) {
			wids.append(pl.videos.get(0).wid);
			if (pl.videos.size() > 1) {
				wids.append("_").append(pl.videos.get(1).wid);
			}
		}

		LPlwEvent le = new LPlwEvent(pl.id,pl.hashCode(), refer);
		le.position = pos;
		le.referCid = mReferCid;
		le.query = mQuery;
		le.referWid = mReferWid;
		le.syb = pl.update_count;
		le.cid = pl.getTopic() == null ? "" : pl.getTopic().cid;
		le.ctag = pl.ctag;
		le.rseq = ((BaseActivity) mContext).getReferSeq();
		le.wids = wids.toString();
        // Encodes the liked flag as "islik!1#" or "islik!0#".
        le.otherInfo = "islik!" + ( (pl.liked ? 1 : 0) + "#");
		DaoManager.getDao(LPlwEventDao.class).save(le);
	}

    protected void analyticsScanedLives(Live live, String refer, int position) {
        if (live != null ) {
            LPLiveEvent liveEvent = new LPLiveEvent(live.lsid, live.hashCode(), refer);
            liveEvent.position = position;
            // The anchor's uid takes priority over the live's uid. For ctag the order is reversed:
            // the live's own ctag is used unless it is empty, then the anchor's, else an empty
            // string.
            liveEvent.uid = live.anchor != null ? live.anchor.uid: live.uid ;
            liveEvent.ctag = StringUtil.isNull(live.ctag) ? (live.anchor == null ? "" : live.anchor.ctag):live.ctag;
            liveEvent.liveStatus = live.liveStatus;
            liveEvent.rseq = ((BaseActivity)mContext).getReferSeq();
            DaoManager.getDao(LpLiveEventDao.class).save(liveEvent);
        }
    }
}
