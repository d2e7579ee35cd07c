/*
 * Pages through the playlist that contains the current video and feeds each page to the header.
 * The first load asks the playlist endpoint for the page around the current video's wid, then
 * records the returned window as mStartPos and mLastPos. Previous-page and next-page loads widen
 * that window by up to 20 items at a time. Each success saves the topics, tags the content with
 * its load type and whether to scroll to the video, then posts FILL_DATA. The shared isLoad flag
 * stops a new page request while one is in flight.
 */
package com.belvilor.android.vertical_streetdance.player.controller;

import android.content.Context;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.player.view.PlayListHeaderView;

public class PlayListCardController extends BasePlayCardController {

    private PlaylistVideosContent mPlaylistContent;

    /**
     * Set by the first load. Every later request reads its playlist id, and the page guards only
     * pass after a first load has succeeded.
     */
    private Video mCurVideo;

    /**
     * mStartPos and mLastPos bound the loaded window. The previous-page load moves mStartPos down,
     * and the next-page load moves mLastPos up, or sets it to -1 at the end.
     */
    private int mStartPos;

    private int mLastPos;

    public PlayListCardController(Context context, String from) {
        this.mHeaderView = new PlayListHeaderView(context, from);
    }

    @Override
    public void loadFirstPageData(Video video) {
        this.mCurVideo = video;
        // mCurVideo.wid is read without a check; the base loadData returns early for a null video.
        new LoadVideoDataTask(REQUEST_DEFAULT, mCurVideo.wid).start(PlaylistVideosContent.class);
    }

    @Override
    public void loadPrePage() {
        // Loads previous items only when some exist before the window (mStartPos > 0) and no
        // request is running.
        if (mStartPos > 0 && !isLoad) {
            new LoadVideoDataTask(REQUEST_PRE, "").start(PlaylistVideosContent.class);
        }
    }

    @Override
    public void loadNextPage() {
        // Stops at the end of the list, when mLastPos equals the playlist total or is -1. A prior
        // response is also needed for the total.
        if (mPlaylistContent != null && mPlaylistContent.playlist != null && mLastPos != mPlaylistContent.playlist.total && mLastPos != -1 && !isLoad) {
            new LoadVideoDataTask(REQUEST_NEXT, "").start(PlaylistVideosContent.class);
        }
    }

    private class LoadVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {

        private int mLoadType;

        private String mWid;

        private LoadVideoDataTask(int loadType, String wid) {
            this.mLoadType = loadType;
            this.mWid = wid;
            // The busy flag is set at construction, before the network call, so a second scroll
            // event sees it right away.
            isLoad = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            pb.append("qdid", mCurVideo.playlist);
            // The previous page never reaches below index 0. With mStartPos 35: size 20, start 15.
            // With mStartPos 8: size 8, start 0.
            pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStartPos) : 20);
            if (mLoadType == REQUEST_DEFAULT) {
                // The first load sends an empty start, and the wid is what positions the returned
                // page.
                pb.append("start", "");
            } else if (mLoadType == REQUEST_PRE) {
                pb.append("start", Math.max(0, mStartPos - 20));
            } else {
                // With mLastPos 0 (the first response gave no last position), the next page starts
                // at 20.
                pb.append("start", mLastPos != 0 ? mLastPos : 20);
            }
            // Page loads pass an empty wid, so only the first load asks the server to position the
            // page on a video.
            pb.append("wid", mWid);
            pb.append("fTitle", "true");
            pb.append("posByHistory", "false");
            pb.append("isMakeQudan", "false");
            pb.append("ignoreMakeQudan", "true");
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().PLAYLIST_CONTROLLER_VIDEOS);
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            isLoad = false;
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            isLoad = false;
        }

        @Override
        protected void onSuccess(PlaylistVideosContent playlistContent) {
            mPlaylistContent = playlistContent;
            isLoad = false;
            if (mPlaylistContent != null) {
                Keeper.saveTopic(mPlaylistContent.topics, false);
            }
            // mPlaylistContent is replaced even when the response has no cards, so the next-page
            // check then uses that response's total. The window and the header stay unchanged.
            if (mPlaylistContent == null || CommonUtil.isEmpty(mPlaylistContent.cards)) {
                return;
            }
            mPlaylistContent.loadType = mLoadType;
            // needLocate is true only for the first load, the one sent with a wid.
            mPlaylistContent.needLocate = StringUtil.isNotNull(mWid);
            if (mLoadType == REQUEST_PRE) {
                // Math.min keeps the window from shrinking if the server returns a later start
                // than asked.
                mStartPos = Math.min(mStartPos, mPlaylistContent.start_pos);
            } else if (mLoadType == REQUEST_NEXT) {
                // a last_pos of -1 marks the end of the list
                mLastPos = mPlaylistContent.last_pos != -1 ? Math.max(mLastPos, mPlaylistContent.last_pos) : -1;
            } else {
                // The first load resets both ends of the window to the server's values.
                mStartPos = mPlaylistContent.start_pos;
                mLastPos = mPlaylistContent.last_pos;
            }
            mHandler.sendMessage(mHandler.obtainMessage(FILL_DATA, mPlaylistContent));
        }
    }
}
