/*
 * Header and card list of the playlist being played, with controls to follow the playlist, open
 * its detail or topic pages, and pick another video. fillData takes each loaded page from the
 * play-card controller. On the initial load it refreshes the playlist header and, when an ad map
 * exists, rebuilds the ad-mixed card list. Paging loads are prepended or appended instead. Follow
 * and unfollow go through PlaylistKeeper, which calls back into keepPlSuccess or delPlSuccess.
 * After a follow, a dialog can toggle the playlist's pinned flag.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.AbstractPlayCardContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.PlaylistVideosContent;
import com.belvilor.android.vertical_streetdance.keeper.PlayListFlagKeeper;
import com.belvilor.android.vertical_streetdance.keeper.PlaylistKeeper;
import com.belvilor.android.vertical_streetdance.player.controller.BasePlayCardController;
import com.belvilor.android.vertical_streetdance.ui.PlayListDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.TopicDetailActivity;
import com.belvilor.android.vertical_streetdance.ui.card.AbstractAdCard;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;
import com.belvilor.android.vertical_streetdance.utils.DateHelper;

public class PlayListHeaderView extends AbstractPlayHeaderView implements PlaylistKeeper.PlActionListener {

	protected PlaylistVideosContent mPlaylistContent;

	public PlayListHeaderView(Context context,String refer) {
		super(context, refer);
	}

	public PlayListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayListHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A null playlist is ignored and leaves the previous header in place. Otherwise the playlist
	 * becomes mPlayList, which the click handlers later read.
	 */
	private void updatePlaylistView(PlayList playlist){
		if(playlist != null){
			mPlayList = playlist;
			mCardNameTv.setText(mPlayList.name);
			// Playlists with makeQudan set hide the follow button entirely.
			if(mPlayList.makeQudan){
				mLikeBtn.setVisibility(GONE);
			}else{
				mLikeBtn.setVisibility(VISIBLE);
			}
			if(mPlayList.getTopic() == null){
				mTopicPic.setVisibility(GONE);
			}else{
				mTopicPic.setVisibility(VISIBLE);
				ImageLoaderUtil.loadImage(String.format(WaquAPI.getInstance().TOPIC_IMG_URL, mPlayList.getTopic().cid), mTopicPic, R.drawable.topic_default);
			}
			updatePlayListCountValue();
		}
	}
	
	private void updatePlayListCountValue(){
		mCardAttendCountTv.setVisibility(View.VISIBLE);
		// The follower count is passed through CommonUtil.getFilterCount, and the update time is
		// converted to text by DateHelper before both fill one format string.
		mCardAttendCountTv.setText(String.format(getResources().getString(R.string.pl_attend_count_time), CommonUtil.getFilterCount(mPlayList.favCount),
				DateHelper.transTimeToString(String.valueOf(mPlayList.update))));
		updateAttendStatus(mPlayList.liked);
	}
	
	/**
	 * Switches the button's text, color and background between the followed and unfollowed styles.
	 */
	private void updateAttendStatus(boolean attened){
		if(attened){	
			mLikeBtn.setText(R.string.app_btn_attended);
			mLikeBtn.setTextColor(getResources().getColor(R.color.text_color_third_main));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn_sel);	
		}else{
			mLikeBtn.setText(R.string.app_btn_attend);
			mLikeBtn.setTextColor(getResources().getColor(R.color.text_color_white));
			mLikeBtn.setBackgroundResource(R.drawable.bg_attention_btn);
		}
	}

	@Override
	public void updatePlStatus(PlayList playList) {
		// Events for other playlists are ignored. Only the liked, pinned and subscription flags
		// are copied before the header is redrawn.
		if (mPlayList != null && mPlayList.equals(playList) && mPlayList.id.equals(playList.id)) {
			mPlayList.liked = playList.liked;
			mPlayList.isPinned = playList.isPinned;
			mPlayList.inSubFlow = playList.inSubFlow;
			updatePlaylistView(mPlayList);
		}
	}

	@Override
	public void fillData(AbstractPlayCardContent content) {
		if(content != null && content instanceof PlaylistVideosContent){
			mPlaylistContent = (PlaylistVideosContent) content;
			// REQUEST_DEFAULT is the initial load. It is the only type that refreshes the playlist
			// header, clears the ad map and calls loadEnd on an empty page. REQUEST_PRE prepends
			// cards and REQUEST_NEXT appends them.
			if(mPlaylistContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
				updatePlaylistView(mPlaylistContent.playlist);
			}

			if(mPlaylistContent != null && !CommonUtil.isEmpty(mPlaylistContent.cards)){
				if(mBaiduAdMap != null){
					if(mPlaylistContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
						// On the initial load the ad map is cleared first, so the size passed on
						// is 0 and ads are placed as for a first page. Paging loads pass the
						// current map size instead.
						mBaiduAdMap.clear();
						mPlaylistContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mPlaylistContent.cards, true, mAdapter,
								mBaiduAdMap == null ? 0 : mBaiduAdMap.size(),mPlaylistContent.flowPage);
					}else {
						mPlaylistContent.cards = AppAdUtil.getInstance().getLBIncludeAdCardData(mPlaylistContent.cards, false, mAdapter,
								mBaiduAdMap == null ? 0 : mBaiduAdMap.size(),mPlaylistContent.flowPage);
					}
				}
				refreshContentView();
				smoothScroll();
				mAdapter.setCurPlayVideo(mCurPlayVideo);
			}else{
				// An empty page only has an effect on the initial load, where it empties the card
				// list.
				loadEnd();
			}
		}
	}

	private void refreshContentView() {
		mAdapter.setReferWid(mCurPlayVideo.wid);
		if(mPlaylistContent.loadType == BasePlayCardController.REQUEST_PRE){
			// The scroll is issued before the new cards are prepended, targeting the index where
			// the previously first card will land.
			mListView.smoothScrollToPosition(mPlaylistContent.cards.size());
			mAdapter.getList().addAll(0, mPlaylistContent.cards);
			mAdapter.notifyDataSetChanged();
		} else if(mPlaylistContent.loadType == BasePlayCardController.REQUEST_NEXT) {
			mAdapter.getList().addAll(mPlaylistContent.cards);
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter.getList().clear();
			mAdapter.getList().addAll(mPlaylistContent.cards);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void smoothScroll(){
		// The scroll to the playing video is delayed 500 ms and happens only when the response
		// asks for it.
		if(mPlaylistContent.needLocate){
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					mListView.smoothScrollToPosition(getCurVideoPos());
				}
			}, 500);
		}
	}
	
	private void loadEnd(){
		if(mPlaylistContent.loadType == BasePlayCardController.REQUEST_DEFAULT){
			// The count is captured before clean so notifyItemRangeRemoved reports how many cards
			// were removed.
			int count = mAdapter.getList().size();
			mAdapter.clean();
			mAdapter.notifyItemRangeRemoved(0, count);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		try {
			// Ad cards handle their own clicks and bypass the video-switch logic.
			if(view instanceof AbstractAdCard){
				((AbstractAdCard) view).onClick(view);
				return;
			}
			CardContent.Card card = mAdapter.getList().get(position);
			// Selecting the video that is already playing does nothing; otherwise playback stops
			// first and the source is tagged as a playlist pick.
			if (!mActivity.isSameVideo(card.video)) {
				mSource = "flag_from_playlist_video";
				mActivity.mPlayer.stopPlayVideo(false,true);
				mActivity.playVideos(card.video, position, getRefer(), mSource);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click action needs a loaded playlist, so clicks before the first header update are
		// ignored.
		if (mPlayList != null) {
			if (v == this) {
				PlayListDetailActivity.invoke(getContext(), mPlayList, getRefer(), "", "");
			} else if(v == mLikeBtn){
				// The follow button toggles: a liked playlist is unfollowed and any other is
				// followed, with this view as the callback.
				if (mPlayList.liked) {
					PlaylistKeeper.deletePlaylist(getContext(), mPlayList, getRefer(), this, "");
				} else {
					PlaylistKeeper.keepPlaylist(getContext(), mPlayList, getRefer(), this, "");
				}
			} else if(v == mTopicPic){
				TopicDetailActivity.invoke(getContext(), mPlayList.getTopic(), getRefer(), "", 0);
			}
		}
	}

	@Override
	public void keepPlSuccess() {
		updatePlayListCountValue();
		showUpdateVideoDialog();
	}

	@Override
	public void delPlSuccess() {
		updatePlayListCountValue();
	}
	
	private void showUpdateVideoDialog(){
		// The dialog is skipped if the activity is finishing.
		if (!mActivity.isFinishing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("关注成功,需要更新时推送通知吗?");
			builder.setPositiveButton("需要", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					updatePlayListPinned(false);
				}
			});
			builder.setNegativeButton("不需要", null);
			builder.show();
		}
	}
	
	/**
	 * Toggles the current pinned flag, so the dialog's positive button cancels pinning on an
	 * already pinned playlist. Each branch logs a matching analytics event with the playlist id.
	 */
	private void updatePlayListPinned(boolean handlePlayControl){
		if (mPlayList.isPinned) {
			PlayListFlagKeeper.cancelPinnedFlag(getContext(), mPlayList, null);
			Analytics.getInstance().event("btncli", "refer:"+getRefer(), "qdid:"+mPlayList.id, "type:qd_tip_off");
		} else {
			PlayListFlagKeeper.setPinnedFlag(getContext(), mPlayList, null,handlePlayControl);
			Analytics.getInstance().event("btncli", "refer:"+getRefer(), "qdid:"+mPlayList.id, "type:qd_tip_on");
		}
	}

}
