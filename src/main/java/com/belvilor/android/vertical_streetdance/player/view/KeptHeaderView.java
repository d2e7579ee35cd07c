/*
 * Header for a saved-video list: it shows a fixed title, hides the topic picture, attendance count
 * and like button, and fills the cards from a PlaylistVideosContent. Tapping a card stops the
 * current playback and starts the tapped video under its own source tag. Both paging callbacks are
 * overridden to do nothing, so neither list scrolling nor nearing the end during playback loads
 * more pages.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;

import java.util.ArrayList;
import java.util.List;

public class KeptHeaderView extends AbstractPlayHeaderView {

    public KeptHeaderView(Context context, String source) {
        super(context, source);
    }

    public KeptHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeptHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateKeptView(){
        mCardNameTv.setText("下载的视频");
        mTopicPic.setVisibility(GONE);
        mCardAttendCountTv.setVisibility(GONE);
        mLikeBtn.setVisibility(GONE);
    }

    /**
     * Ignores anything that is not a PlaylistVideosContent. mCurPlayVideo must be set beforehand
     * via setPlayVideo, because its wid is read here.
     */
    @Override
    public void fillData(AbstractPlayCardContent cardContent) {
        if (cardContent == null || !(cardContent instanceof PlaylistVideosContent)) {
            return;
        }
        // The title and hidden controls are applied before the empty check, so an empty list still
        // shows this header style.
        updateKeptView();

        PlaylistVideosContent content = (PlaylistVideosContent) cardContent;
        if (CommonUtil.isEmpty(content.cards)) {
            return;
        }

        // The cards are copied into a new list, so the adapter never holds the content object's
        // own list.
        List<CardContent.Card> cardList = new ArrayList<>();
        cardList.addAll(content.cards);
        mAdapter.setReferWid(mCurPlayVideo.wid);
        mAdapter.setList(cardList);
        mAdapter.setCurPlayVideo(mCurPlayVideo);
        mAdapter.notifyDataSetChanged();
        // Delayed smooth scroll, giving the adapter time to lay out the new cards.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPosition(getCurVideoPos());
            }
        },500);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A tap on the card already playing does nothing. Otherwise the current video is stopped
     * before the new one is played, and an out-of-range position is logged rather than thrown.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            Video video = mAdapter.getList().get(position).video;
            if (!mActivity.isSameVideo(video)) {
                // This tag becomes mSource and is passed to playVideos for the new session.
                mSource = "flag_from_kept_video";

                mActivity.mPlayer.stopPlayVideo(false, true);
                mActivity.playVideos(video, position, getRefer() ,mSource);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Left and right paging are both disabled here, so the base listener is never consulted.
     */
    @Override
    public void onLoadLeft() {
        // do nothing
    }

    @Override
    public void onLoadRight() {
        // do nothing
    }
}
