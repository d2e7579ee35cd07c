/*
 * A fragment hosted by PlayActivity builds one CommentListView that stacks a video info header, a
 * live-recommendation header and a play-card header, followed by related video cards and a comment
 * entrance card. It reads the current video, refer and source from the activity. It loads play
 * info and related videos over HTTP and writes the results back into the activity's shared Video
 * object and into the list. The root view is built once and reused when the view is recreated, and
 * forceRefreshVideos reloads each part when the activity switches video. A local broadcast
 * receiver, registered in onAttach and removed in onDetach, pushes playlist follow changes into
 * the play-card header.
 */
package com.belvilor.android.vertical_streetdance.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.GsonRequestWrapper;
import com.belvilor.android.framework.store.model.PlayList;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView;
import com.belvilor.android.vertical_streetdance.comment.view.CommentListView.OnCommentViewListener;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.content.CardContent.Card;
import com.belvilor.android.vertical_streetdance.keeper.Keeper;
import com.belvilor.android.vertical_streetdance.player.controller.BasePlayCardController;
import com.belvilor.android.vertical_streetdance.player.controller.PlayCardControllerManager;
import com.belvilor.android.vertical_streetdance.player.view.RecomLiveHeaderView;
import com.belvilor.android.vertical_streetdance.snap.content.MediaInfoContent;
import com.belvilor.android.vertical_streetdance.snap.view.RelateSnapHeaderView.OnShowRecordSnapListener;
import com.belvilor.android.vertical_streetdance.snap.view.VideoInfoHeaderView;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the comment list's listener (refresh and error callbacks), the snap-record listener and
 * the click listener for the snap tip image.
 */
public class RelateVideoFragment extends BasePlayFragment implements OnCommentViewListener, OnShowRecordSnapListener,OnClickListener {

	/**
	 * Hosting activity, cast in onAttach; every load reads the current video, source and search
	 * parameters from it.
	 */
	private PlayActivity mContext;
	/**
	 * Read from the fragment arguments in onCreate and reported to analytics in onFragmentResume.
	 */
	public long mRseq;
	private CommentListView mCommentListView;
	/**
	 * Chosen from the current video and source; getPlayNexter asks it for the next video before
	 * falling back to the related cards.
	 */
	private BasePlayCardController mHeaderController;
	private PlChangeReceiver mPlChangeReceiver;
	private VideoInfoHeaderView mVideoInfoHeaderView;
	/**
	 * Last related-video response; it is null until a load succeeds and is reset to null on
	 * failure, and getPlayNexter and getRecommVideos read it.
	 */
	private CardContent mVideoCardContent;
	private ImageView mCreateSnapCashIv;
	/**
	 * One instance is appended to every related list; its tempInt is set to the comment count from
	 * play info.
	 */
	private CardContent.Card mCommentEntranceCard;

	private RecomLiveHeaderView mRecomLiveheaderView;

	/**
	 * Stores rseq in the arguments so onCreate can read it back; onCreate fails on null arguments
	 * if the fragment is built another way.
	 */
	public static RelateVideoFragment getInstance(long rseq) {
		RelateVideoFragment f = new RelateVideoFragment();
		Bundle args = new Bundle(1);
		args.putLong("rseq", rseq);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a PlayActivity.
		mContext = (PlayActivity)activity;
		// Registers a new receiver on each attach; onDetach unregisters it, which keeps the two
		// calls paired.
		registerReceiver();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if(mPlChangeReceiver != null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPlChangeReceiver);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRseq = getArguments().getLong("rseq");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are built and play info is requested only on the first call. Related videos are
		// loaded only through onRefresh, onError or onEmptyError.
		if (mRootView == null){
			initView();
			mCommentListView.setVideo(mContext.getCurVideo());
			loadRelateSnapInfo(false);
		}
		// the cached root view may still be attached to a previous parent
		ViewGroup curParent = (ViewGroup)mRootView.getParent();
		if(curParent != null){
			curParent.removeView(mRootView);
		}
		return mRootView;
	}


	private void initView(){
		// Inflated with no parent, so the same root can be returned again after being detached
		// below.
		mRootView = View.inflate(mContext, R.layout.layer_relate_video, null);
		mCommentListView = (CommentListView) mRootView.findViewById(R.id.v_comment_list);
		mCreateSnapCashIv = ((ImageView) mRootView.findViewById(R.id.img_create_snap_cash_tip));
		// Headers are added in this order: video info, live recommendation, then the play card.
		addVideoInfoHeader();
		addRecomLiveHeader();
		addPlayCardHeader();

		mCommentListView.setAddGetListener(this);
		mCommentListView.initListView(mContext.getRefer(), "video");
		mCommentListView.setOnCommentViewListener(this);
		mCreateSnapCashIv.setOnClickListener(this);
		// Created after the list is set up; loadRecomVideo reuses this same card each time.
		mCommentEntranceCard = new Card();
		mCommentEntranceCard.ct = "comment_entrance";
	}

	private void addVideoInfoHeader() {
		mVideoInfoHeaderView = new VideoInfoHeaderView(mContext);
		mVideoInfoHeaderView.setVideo(mContext.getCurVideo());
		mCommentListView.addCommentHeaderView(mVideoInfoHeaderView);
	}

	private void addRecomLiveHeader() {
		mRecomLiveheaderView = new RecomLiveHeaderView(mContext);
		// Only a non-null video with sourceType 2 shows the live header and loads its data; every
		// other case hides it.
		if(mContext.getCurVideo() != null && mContext.getCurVideo().sourceType == 2){
			mRecomLiveheaderView.showLiveRecomHeader(true);
			mRecomLiveheaderView.loadLiveData();
		}else{
			mRecomLiveheaderView.showLiveRecomHeader(false);
		}
		mCommentListView.addCommentHeaderView(mRecomLiveheaderView);
	}

	private void addPlayCardHeader() {
		mHeaderController = PlayCardControllerManager.getHeaderController(mContext, mContext.getCurVideo(),mContext.getSourceFrom());
		mCommentListView.addCommentHeaderView(mHeaderController.getHeaderView());
		// Search sources also pass the activity's start, filter cid and query to the controller.
		if("flag_from_search_video".equals(mContext.getSourceFrom())){
			mHeaderController.loadData(mContext.getCurVideo(),mContext.mStart,mContext.mFilterCid,mContext.mQuery);
		}else{
			mHeaderController.loadData(mContext.getCurVideo());
		}
	}

	public void refreshAdData(){
		// Does nothing before initView has run.
		if(mRootView == null || mCommentListView == null){
			return;
		}
		mCommentListView.notifyDataSetChanged();
	}

	@Override
	public Video getPlayNexter() {
		Video nexter = null;
		if(mHeaderController != null){
			nexter = mHeaderController.getNextVideo(mContext.getCurVideo());
		}
		// Falls back to the first related card with ct "v" and a non-null video; for cards [ad, v
		// without a video, v(A)] the result is A.
		if(nexter == null && mVideoCardContent != null 
				&& !CommonUtil.isEmpty(mVideoCardContent.cards)){
			for(Card card : mVideoCardContent.cards){
				if("v".equals(card.ct) && card.video != null){
					nexter = card.video;
					break;				
				}
			}
		}
		return nexter;
	}

	public void hideLoadStatus() {
		if(mCommentListView != null){
			// STATUS_COMPLETION with the "pplays" refer is passed to hide the loading status.
			mCommentListView.showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION, "pplays");
		}
	}

	public void showCommentSendView() {
		if(mCommentListView != null){
			mCommentListView.showCommentSendView();
		}
	}

	public void hideCommentSendView() {
		if(mCommentListView != null){
			mCommentListView.hideCommentSendView();
		}
	}

	public void locateHotComment(){
		if(mCommentListView != null){
			mCommentListView.locateHotComment();
		}
	}

	@Override
	public List<Card> getRecommVideos() {
		List<Card> videos = new ArrayList<Card>();
		if (mVideoCardContent != null && !CommonUtil.isEmpty(mVideoCardContent.cards)) {
			for (Card card : mVideoCardContent.cards) {
				if ("v".equals(card.ct)) {
					// The size check runs before each add, so at most three "v" cards are
					// returned; five such cards give the first three.
					if (videos.size() == 3) {
						break;
					}
					videos.add(card);
				}
			}
		}
		return videos;
	}

	public PlayList getPlayList() {
		// Requires initView to have run, since mHeaderController is set only there.
		return mHeaderController.getPlayList();
	}

	/**
	 * Requires a built view and a non-null current video, which are dereferenced without checks.
	 */
	public void forceRefreshVideos() {
		Video video = mContext.getCurVideo();
		mVideoInfoHeaderView.setVideo(video);
		if(video.sourceType == 2 && mRecomLiveheaderView != null){
			mRecomLiveheaderView.loadLiveData();
		}
		// The header is hidden and reloaded only when the controller reports that the new video
		// needs it; the play flag is updated in every case.
		if(mHeaderController.needRefreshHeader(video,mContext.getSourceFrom())){
			mHeaderController.getHeaderView().hideHeader();
			if("flag_from_search_video".equals(mContext.getSourceFrom())){
				mHeaderController.loadData(video, mContext.mStart,mContext.mFilterCid,mContext.mQuery);
			}else{
				mHeaderController.loadData(video);
			}
		}
		mHeaderController.setPlayFlag(video);
		mCommentListView.setVideo(video);
		loadRelateSnapInfo(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 119 refreshes snap info after success; every result is passed to the
		// comment list, whose picture (gallery, camera, crop) answers RESULT_OK.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 119){
				loadRelateSnapInfo(false);
			}
			if(mCommentListView != null){
				mCommentListView.notifyDataSetChanged();			
				mCommentListView.onActivityResult(requestCode, resultCode, data);
			}
		}else {
			if(mCommentListView != null){
				mCommentListView.onActivityResult(requestCode, resultCode, data);			
			}
		}
		// The base class receives the result after the comment list has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRefresh() {
		loadRecomVideo();
	}

	@Override
	public void onError() {
		// Retries the header load with the same search-or-default choice as addPlayCardHeader,
		// then reloads related videos.
		if("flag_from_search_video".equals(mContext.getSourceFrom())){
			mHeaderController.loadData(mContext.getCurVideo(), mContext.mStart,mContext.mFilterCid,mContext.mQuery);
		}else{
			mHeaderController.loadData(mContext.getCurVideo());
		}
		loadRecomVideo();
	}

	@Override
	public void onEmptyError() {
		// Same recovery as onError: reload the header, then the related videos.
		if("flag_from_search_video".equals(mContext.getSourceFrom())){
			mHeaderController.loadData(mContext.getCurVideo(), mContext.mStart,mContext.mFilterCid,mContext.mQuery);
		}else {
			mHeaderController.loadData(mContext.getCurVideo());
		}
		loadRecomVideo();
	}

	@Override
	public boolean onBackPressed() {
		// While the comment send view is visible this returns false instead of deferring to the
		// base class.
		if (mCommentListView != null
				&& mCommentListView.isSendViewVisibility()) {
			return false;
		}
		return super.onBackPressed();
	}

	@Override
	public void onFragmentResume() {
		// Page start is reported only for a positive rseq.
		if (mRseq > 0) {
			Analytics.getInstance().onPageStart("refer:pplays", "rseq:" + mRseq);
		}
	}

	private class PlChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("action_pl_attention_change".equals(intent.getAction())){
				// The playlist carried in the extra is handed to the header so it can update its
				// follow status.
				PlayList play = (PlayList) intent.getSerializableExtra("extra_playlist");
				if(mHeaderController.getHeaderView() != null){
					mHeaderController.getHeaderView().updatePlStatus(play);
				}
			}
		}

	}

	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_pl_attention_change");
		mPlChangeReceiver = new PlChangeReceiver();
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPlChangeReceiver, filter);
	}


	@Override
	public void showRecordSnap() {
		// Hides the tip and logs the click with the current time as rseq; the recorder opens only
		// when checkLoginStatus returns false.
		showCreateSnapTip(false);
		Analytics.getInstance().event(
				"btncli", 
				"type:create_snap", 
				"refer:" + mContext.getRefer(),
				"rseq:" + System.currentTimeMillis());
		if(!mCommentListView.checkLoginStatus()){
			mContext.showSnapRecordView(true);
		}
	}


	public void showCreateSnapTip(boolean go) {
		// true shows the snap tip image and false removes it from layout.
		mCreateSnapCashIv.setVisibility(go?View.VISIBLE:View.GONE);
	}


	/**
	 * Requests play info for the current video's wid, or for an empty wid when there is no video.
	 * A successful response updates the shared Video, the entrance card and the info header.
	 */
	private void loadRelateSnapInfo(final boolean showLoading){
		new GsonRequestWrapper<MediaInfoContent>() {
			@Override
			protected String generalUrl() {
				ParamBuilder builder = new ParamBuilder();
				builder.append("type", "v");
				builder.append("wid", mContext.getCurVideo() == null ? "" : mContext.getCurVideo().wid);
				return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_PLAY_INFO);
			}
			@Override
			protected void onSuccess(MediaInfoContent response) {
				if (response != null && response.success) {
					// Tip visibility follows whether the response reports the video as being in an
					// activity.
					showCreateSnapTip(response.isInActivity);
					if (mContext.getCurVideo() != null) {
						if(null != response.videoInfo){
							// These values are copied into the activity's Video object, so other
							// readers of getCurVideo see the refreshed counts.
							mContext.getCurVideo().saved = response.videoInfo.saved;
							mContext.getCurVideo().upvoteNum = response.videoInfo.upvoteNum;
							mContext.getCurVideo().commentCount = response.videoInfo.commentCount;
							mContext.getCurVideo().topicids = response.videoInfo.topicids;
							// Keeps the entrance card's count in step with the video's
							// commentCount before the list is redrawn.
							mCommentEntranceCard.tempInt = response.videoInfo.commentCount;
							mCommentListView.notifyDataSetChanged();
						}
						mContext.getCurVideo().isUpvoted = response.isUpvoted;
					}
					if (mCommentListView != null) {
						mCommentListView.updatePraise("video");
					}
					if(mVideoInfoHeaderView != null){
						// The info header is given the current video only if it has none yet;
						// updateVideoInfo runs either way.
						if(mVideoInfoHeaderView.getVideo() == null){
							mVideoInfoHeaderView.setVideo(mContext.getCurVideo());
						}
						mVideoInfoHeaderView.updateVideoInfo(response);
					}
				}
			}
			@Override
			protected void onAuthFailure(int errorCode) {
				if (mContext.getCurVideo() != null
						&& mContext.getCurVideo().sourceType != 2) {
				}
			}
			@Override
			protected void onError(int errorType, VolleyError error) {
				if (mContext.getCurVideo() != null
						&& mContext.getCurVideo().sourceType != 2) {
				}
			}
		}.start(MediaInfoContent.class);
	}



	private void loadRecomVideo(){
		// Only a non-null video whose sourceType is not 2 triggers the request.
		if(mContext.getCurVideo() != null && mContext.getCurVideo().sourceType != 2){
			new GsonRequestWrapper<CardContent>() {

				@Override
				protected String generalUrl() {
					ParamBuilder builder = new ParamBuilder();
					builder.append("wid", mContext.getCurVideo() == null ? "" : mContext.getCurVideo().wid);
					// Asks for up to 30 related items, and adds the topic cid only when the video
					// has a topic with a non-empty cid.
					builder.append("size",String.valueOf(30));
					if(mContext.getCurVideo() != null){
						Topic topic = mContext.getCurVideo().getTopic();
						if(null != topic && StringUtil.isNotNull(topic.cid)){
							builder.append("cid", topic.cid);
						}
					}
					return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().RELATE_VIDEOS);
				}

				@Override
				protected void onSuccess(CardContent response) {
					// Stored even when null, so a null response clears what getPlayNexter and
					// getRecommVideos see.
					mVideoCardContent = response;
					if(response != null && !CommonUtil.isEmpty(response.topics)){
						Keeper.saveTopic(response.topics,false);
					}
					List<Card> cards;
					if(response != null && !CommonUtil.isEmpty(response.cards)){
						// Previous ad entries are cleared before ads are merged into the new card
						// list.
						mBaiduAdMap.clear();
						cards = AppAdUtil.getInstance().getIncludeAdCardData(response.cards, true,null, 
								mBaiduAdMap == null?0:mBaiduAdMap.size(), response.flowPage);
					}else{
						cards = new ArrayList<Card>();
					}
					// The entrance card goes after the related cards; the whole batch is handed to
					// the list at index 0.
					cards.add(mCommentEntranceCard);
					mCommentListView.addAll2CommentList(0,cards);
				}

				@Override
				protected void onAuthFailure(int errorCode) {
					// Clears the stored content but, unlike onError, adds no entrance card to the
					// list.
					mVideoCardContent = null;
				}

				@Override
				protected void onError(int errorType, VolleyError error) {
					mVideoCardContent = null;
					// On a network error the list still receives the entrance card on its own.
					List<Card> cards = new ArrayList<Card>();
					cards.add(mCommentEntranceCard);
					mCommentListView.addAll2CommentList(0,cards);
				}

			}.start(CardContent.class);
		}else{
			// For a live or missing video the list gets only the entrance card.
			List<Card> cards = new ArrayList<Card>();
			cards.add(mCommentEntranceCard);
			mCommentListView.addAll2CommentList(0,cards);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the snap tip image is handled, and it opens the recorder the same way as the snap
		// listener.
		if(v == mCreateSnapCashIv){
			showRecordSnap();
		}
	}
}
