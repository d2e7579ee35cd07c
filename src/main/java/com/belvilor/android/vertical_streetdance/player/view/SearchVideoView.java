/*
 * Shows the search results for the current query as a list in the play screen header. fillData
 * takes pages tagged with a load type: default loads reset the header and the list, previous pages
 * are prepended, and next pages are appended, with ad cards merged in when an ad map exists. The
 * like button follows or unfollows the query through SearchVideoKeeper, whose callbacks update
 * both mSearchContent.isLike and the button. Tapping an item either hands the click to an ad card
 * or switches playback to the tapped video.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.keeper.SearchVideoKeeper;
import com.belvilor.android.vertical_streetdance.player.controller.BasePlayCardController;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractAdCard;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public class SearchVideoView extends AbstractPlayHeaderView implements SearchVideoKeeper.AttendSearchVideoListener {


	/**
	 * The latest page. Its isLikeAble and isLike flags drive the like button, and its loadType
	 * decides how refreshContentView merges the cards.
	 */
	private PlaylistVideosContent mSearchContent;

	public SearchVideoView(Context context, String source) {
		super(context, source);
	}
	
	public SearchVideoView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected String getRefer() {
		// Refer tag sent with follow requests and with video playback started from this view.
		return "pplay_search";
	}

	@Override
	public void setQuery(String query) {
		super.setQuery(query);
		// Setting the query redraws the header right away.
		updateKeptView();
	}

	public void updateKeptView(){
		// The title is built from mQuery with a format string; the topic image and the attend
		// count are always hidden here.
		mCardNameTv.setText(String.format("%1$s搜索的结果", mQuery));
		mTopicPic.setVisibility(View.GONE);
		mCardAttendCountTv.setVisibility(View.GONE);
		// Until a page has arrived, the like button stays hidden.
		if(mSearchContent != null){
			mLikeBtn.setVisibility(mSearchContent.isLikeAble ? View.VISIBLE : View.GONE);
			updateAttendStatus(mSearchContent.isLike);
		} else {
			mLikeBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void fillData(AbstractPlayCardContent response) {
		// Responses of any other content type are ignored.
		if(response == null || !(response instanceof PlaylistVideosContent)){
			return;
		}
		mSearchContent = (PlaylistVideosContent) response;
		// The header is refreshed only on default loads, so paging leaves it unchanged.
		if(mSearchContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
			updateKeptView();
		}
		if(mSearchContent == null || CommonUtil.isEmpty(mSearchContent.cards)){
			// An empty page clears the list only on a default load, through loadEnd; an empty page
			// while paging leaves the list as it is.
			loadEnd();
			return;
		}

		if(mBaiduAdMap != null){
			// A default load clears the ad map first, so the ad count passed in is 0; paging
			// passes the current map size. From here on, the cards are whatever list
			// getLBIncludeAdCardData returns.
			if(mSearchContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
				mBaiduAdMap.clear();
				mSearchContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mSearchContent.cards, true, mAdapter , mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mSearchContent.flowPage);
			} else {
				mSearchContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mSearchContent.cards, false, mAdapter , mBaiduAdMap == null ? 0 : mBaiduAdMap.size(), mSearchContent.flowPage);
			}
		}
		refreshContentView();
		smoothScroll();
		// The adapter receives the current video only after the list has been updated.
		mAdapter.setCurPlayVideo(mCurPlayVideo);
	}

	private void refreshContentView(){
		// This reads mCurPlayVideo.wid, so a current video must be set before data arrives.
		mAdapter.setReferWid(mCurPlayVideo.wid);
		// REQUEST_PRE prepends the page, while REQUEST_NEXT appends it and scrolls to the first new
		// item; for example, with 30 items shown, a page of 10 scrolls to position 30.
		if(mSearchContent.loadType == BasePlayCardController.REQUEST_PRE){
			// The scroll target equals the page size, which is the index the previously first item
			// moves to after the prepend.
			mListView.smoothScrollToPosition(mSearchContent.cards.size());
			mAdapter.getList().addAll(0, mSearchContent.cards);
			mAdapter.notifyDataSetChanged();
		} else if(mSearchContent.loadType == BasePlayCardController.REQUEST_NEXT){
			int lastPos = mAdapter.getList().size();
			mAdapter.getList().addAll(mSearchContent.cards);
			mAdapter.notifyDataSetChanged();
			mListView.smoothScrollToPosition(lastPos);
		}else{
			// Any other load type appends the cards, and only a default load clears the list
			// first.
			if(mSearchContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
				mAdapter.clean();
			}
			mAdapter.getList().addAll(mSearchContent.cards);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void smoothScroll(){
		// The 500 ms delay lets the list lay out the new items before it scrolls to the current
		// video.
		if (mSearchContent.needLocate) {
			//当前视频定位
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.smoothScrollToPosition(getCurVideoPos());
				}
			}, 500);
		}
	}
	
	private void loadEnd() {
		if (mSearchContent.loadType == BasePlayCardController.REQUEST_DEFAULT) {
			// The size is read before clean() so that the removal notice covers every item
			// removed.
			int listSize = mAdapter.getList().size();
			mAdapter.clean();
			mAdapter.notifyItemRangeRemoved(0,listSize);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mLikeBtn){
			// Taps are ignored when there is no page yet or the query cannot be liked.
			if(mSearchContent == null || !mSearchContent.isLikeAble){
				return;
			}
			// The request depends on the current isLike flag; the flag itself changes only in the
			// success callbacks.
			if(mSearchContent.isLike){
				new SearchVideoKeeper().cancelAttendSearchVideo(mActivity, mQuery, getRefer(), this);
			}else{
				new SearchVideoKeeper().attendSearchVideo(mActivity, mQuery, getRefer(), this);
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Any failure, such as a position outside the list, is logged and the tap is dropped.
		try {
			if (view instanceof AbstractAdCard){
				((AbstractAdCard) view).onClick(view);
			} else {
				Video video = mAdapter.getList().get(position).video;
				if(!mActivity.isSameVideo(video)){
					// mSource is set to the search tag before playback so that playVideos receives
					// it.
					mSource = "flag_from_search_video";
					mActivity.mPlayer.stopPlayVideo(false, true);
					mActivity.playVideos(video, position, getRefer(), mSource);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void attendSearchVideoSuccess() {
		// The button is updated even when no page is present; only the stored flag needs
		// mSearchContent.
		if(mSearchContent != null){
			mSearchContent.isLike = true;
		}
		updateAttendStatus(true);
	}

	@Override
	public void cancelSearchVideoSuccess() {
		if(mSearchContent != null){
			mSearchContent.isLike = false;
		}
		updateAttendStatus(false);
	}

	/**
	 * The same three properties (text, color and background) are set in both branches, so each
	 * call fully replaces the previous look.
	 */
	private void updateAttendStatus(boolean isLiked){
		if(isLiked){
			mLikeBtn.setText(R.string.app_btn_attended);
			mLikeBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);
		}else{
			mLikeBtn.setText(R.string.app_btn_attend);
			mLikeBtn.setTextColor(getResources().getColor(R.color.text_color_white));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}
}
