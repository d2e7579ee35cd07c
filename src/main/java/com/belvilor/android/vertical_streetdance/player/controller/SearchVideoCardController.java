/*
 * Pages through search results for the query and optional category filter held in the base fields,
 * and feeds each page to the header. The first load requests from the mStart given to loadData.
 * Previous-page loads move mStart down, and next-page loads move mLastPos up until the end is
 * reached. Each success saves the topics, tags the content with its load type and needLocate, then
 * posts FILL_DATA. The shared isLoad flag stops a new page request while one is in flight.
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
import com.belvilor.android.vertical_streetdance.player.view.SearchVideoView;

public class SearchVideoCardController extends BasePlayCardController {

    private PlaylistVideosContent mPlaylistContent;

    private int mLastPos;

    public SearchVideoCardController(Context context, String from) {
        this.mHeaderView = new SearchVideoView(context, from);
    }

    @Override
    protected void loadFirstPageData(Video video) {
        new LoadVideoDataTask(REQUEST_DEFAULT).start(PlaylistVideosContent.class);
    }

    @Override
    public void loadPrePage() {
        // Loads earlier results only when the window does not start at 0 and no request is
        // running.
        if (mStart > 0 && !isLoad) {
            new LoadVideoDataTask(REQUEST_PRE).start(PlaylistVideosContent.class);
        }
    }

    @Override
    public void loadNextPage() {
        // Here the end is judged against the content's own total, not a playlist total. mLastPos
        // equal to it, or -1, stops paging.
        if (mPlaylistContent != null && mLastPos != mPlaylistContent.total && mLastPos != -1 && !isLoad) {
            new LoadVideoDataTask(REQUEST_NEXT).start(PlaylistVideosContent.class);
        }
    }

    private class LoadVideoDataTask extends GsonRequestWrapper<PlaylistVideosContent> {

        private int mLoadType;

        private LoadVideoDataTask(int loadType) {
            this.mLoadType = loadType;
            isLoad = true;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder pb = new ParamBuilder();
            // The same backward sizing as the playlist controller: with mStart 12, size 12 and
            // start 0.
            pb.append("size", mLoadType == REQUEST_PRE ? Math.min(20, mStart) : 20);
            if (mLoadType == REQUEST_DEFAULT) {
                // The first load starts where the caller's loadData offset points, not at an empty
                // start.
                pb.append("start", mStart);
            } else if (mLoadType == REQUEST_PRE) {
                pb.append("start", Math.max(0, mStart - 20));
            } else {
                pb.append("start", mLastPos != 0 ? mLastPos : 20);
            }
            pb.append("q", mQuery);
            // The category filter is sent only when one was given.
            if (StringUtil.isNotNull(mFilterCid)) {
                pb.append("cid", mFilterCid);
            }
            return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().SEARCH_VIDEO_FOR_PLAY);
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
            if (mPlaylistContent == null || CommonUtil.isEmpty(mPlaylistContent.cards)) {
                return;
            }
            mPlaylistContent.loadType = mLoadType;
            if (mLoadType == REQUEST_PRE) {
                mPlaylistContent.needLocate = false;
                // Moves the window start back toward the returned position. It never moves
                // forward.
                mStart = Math.min(mStart, mPlaylistContent.start_pos);
            } else if (mLoadType == REQUEST_NEXT) {
                mPlaylistContent.needLocate = false;
                // a last_pos of -1 marks the end of the list
                mLastPos = mPlaylistContent.last_pos != -1 ? Math.max(mLastPos, mPlaylistContent.last_pos) : -1;
            } else {
                // Only the first page asks the header to locate the current video. Page loads keep
                // the list where it is.
                mPlaylistContent.needLocate = true;
                // The first load resets only mLastPos, and mStart keeps the value passed to
                // loadData.
                mLastPos = mPlaylistContent.last_pos;
            }
            mHandler.sendMessage(mHandler.obtainMessage(FILL_DATA, mPlaylistContent));
        }
    }
}
