/*
 * Base for controllers that fill the play screen's header with a list of videos around the current
 * one. loadData registers the controller as the header's load listener, sets the playing video and
 * then calls the subclass's loadFirstPageData. Subclasses fetch off the calling path and post a
 * FILL_DATA message carrying the content to mHandler, which fills and shows the header. The fields
 * for query, filter cid, start and the isLoad busy flag are shared with the subclasses' request
 * tasks. The other public methods delegate to the header and return null or false when there is
 * none.
 */
package com.belvilor.android.vertical_streetdance.player.controller;

import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;
import com.belvilor.android.vertical_streetdance.player.view.AbstractPlayHeaderView;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;

public abstract class BasePlayCardController implements AbstractPlayHeaderView.LoadDataListener {

    protected AbstractPlayHeaderView mHeaderView;

    protected PlayActivity mContext;

    /**
     * The REQUEST_ values are load types: subclasses pass them to their request tasks and copy
     * them onto the returned content.
     */
    public static final int REQUEST_DEFAULT = 1;

    public static final int REQUEST_PRE = 2;

    public static final int REQUEST_NEXT = 3;

    protected String mFilterCid;

    protected String mQuery;

    /**
     * Start offset of the loaded window. The four-argument loadData sets it, and the search
     * controller reads and narrows it while paging.
     */
    protected int mStart;

    /**
     * Subclasses set this to true when a request task is created and back to false on success,
     * error or auth failure. While it is true, their page loads do nothing.
     */
    protected boolean isLoad;

    /**
     * The FLAG_FROM_ strings are the "from" values that PlayCardControllerManager compares to
     * choose a subclass.
     */
    public static final String FLAG_FROM_KEPT_VIDEO = "flag_from_kept_video";

    public static final String FLAG_FROM_PLAYLIST_VIDEO = "flag_from_playlist_video";

    public static final String FLAG_FROM_RELATE_VIDEO = "flag_from_relate_video";

    public static final String FLAG_FROM_SEARCH_VIDEO = "flag_from_search_video";

    public static final String FLAG_FROM_ATTEND_VIDEO = "flag_from_attend_video";

    public static final int FILL_DATA = 1;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * controller. Worker threads and request callbacks post here, so the header is updated on that
     * thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case FILL_DATA:
                    if (mHeaderView != null) {
                        // The message obj is cast unchecked, so each FILL_DATA sender must pass an
                        // AbstractPlayCardContent.
                        mHeaderView.fillData((AbstractPlayCardContent) message.obj);
                        mHeaderView.showHeader();
                    }
                    break;
            }
        }
    };

    public AbstractPlayHeaderView getHeaderView() {
        return this.mHeaderView;
    }

    public void loadData(Video video) {
        if (this.mHeaderView == null || video == null) {
            return;
        }
        this.mHeaderView.setOnLoadDataListener(this);
        this.mHeaderView.setPlayVideo(video);
        loadFirstPageData(video);
    }

    /**
     * The start, filter cid and query are stored before loadFirstPageData runs because the
     * subclasses' request URLs read these fields.
     */
    public void loadData(Video video, int start, String filterCid, String query) {
        if (this.mHeaderView == null || video == null) {
            return;
        }
        this.mHeaderView.setOnLoadDataListener(this);
        this.mHeaderView.setPlayVideo(video);
        this.mHeaderView.setQuery(query);
        this.mStart = start;
        this.mFilterCid = filterCid;
        this.mQuery = query;
        loadFirstPageData(video);
    }

    /**
     * Reloads only when the header has no data yet. A header that already holds data, or a missing
     * header, leaves everything unchanged.
     */
    public void refreshData(Video video) {
        if (this.mHeaderView == null || this.mHeaderView.hasHeaderData()) {
            return;
        }
        loadData(video);
    }

    public void setPlayFlag(Video video) {
        if (this.mHeaderView != null) {
            this.mHeaderView.setPlayFlag(video);
        }
    }

    public Video getNextVideo(Video video) {
        return this.mHeaderView == null ? null : this.mHeaderView.getNextVideoFromList(video);
    }

    public PlayList getPlayList() {
        return this.mHeaderView == null ? null : this.mHeaderView.getPlayList();
    }

    protected abstract void loadFirstPageData(Video video);

    public boolean needRefreshHeader(Video video, String from) {
        return this.mHeaderView == null ? false : this.mHeaderView.needRefreshHeaderData(video, from);
    }
}
