/*
 * Shows the header for the video playing in a PlayActivity: the topic tag and title, play count,
 * praise count and state, favorite state, and the publisher's avatar and nickname, plus buttons
 * that act on that video. Callers feed it through updateVideoInfo or setVideo, which store the
 * Video in mCurVideo. Every click handler and status refresher reads or changes that one shared
 * object. Favorite state is refreshed from two sources: VideoFavor callbacks after this view's own
 * requests, and a local broadcast that is heard only while the view is attached to a window. The
 * whole header stays hidden until a non-null video is set.
 */
package com.belvilor.android.vertical_streetdance.snap.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageLoaderUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.dynamic.controller.DynamicActionController;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.snap.adapter.VideoTopicAdapter;
import com.belvilor.android.vertical_streetdance.snap.content.MediaInfoContent;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.ui.activitys.PersonalCenterActivity;
import com.belvilor.android.vertical_streetdance.ui.extendviews.LinearListView;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频信息View
 */
public class VideoInfoHeaderView extends LinearLayout implements View.OnClickListener, VideoFavor.VideoFavorListener {
	/**
	 * The constructor context cast to PlayActivity, so building this view in any other context
	 * throws ClassCastException. It supplies the refer value passed to the favor, keep, share,
	 * praise and profile actions, and it hosts the snap dialog and the comment list.
	 */
	private PlayActivity mActivity;
	private LinearLayout mVideoInfoHeaderLayout;
	private LinearListView mTopicListView;
	private TextView mVideoTitleTv;
	private LinearLayout mVideoActionLayout;
	private TextView mVideoPlayCountTv;
	private ImageButton mShowCommentBtn;
	private ImageButton mVideoPraiseBtn;
	private TextView mVideoPraiseCountBtn;
	private ImageButton mVideoFavorBtn;
	private ImageButton mVideoKeepBtn;
	private ImageButton mVideoShareBtn;
	private RelativeLayout mPgcUserInfoLayout;
	private CircleImageView mAvatarIv;
	private TextView mNickNameTv;
	private VideoTopicAdapter mTopicAdapter;
	/**
	 * Null until setVideo receives a non-null video. The praise and favor handlers change its
	 * fields in place, so any other holder of the same Video object sees those changes.
	 */
	private Video mCurVideo;
	/**
	 * Created in every constructor but registered only in onAttachedToWindow and removed in
	 * onDetachedFromWindow, so it reacts only while the view is in a window.
	 */
	private VideoFavChangeReceiver mFavChangeReceiver;

	/**
	 * All three constructors repeat the same setup. Each inflates the layout into this view, looks
	 * up the children, builds the topic adapter with the activity's refer, wires the click
	 * listeners and hides the header until a video arrives.
	 */
	public VideoInfoHeaderView(Context context) {
		super(context);
		mActivity = (PlayActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		mVideoInfoHeaderLayout = (LinearLayout) findViewById(R.id.llayout_video_info_header);
		mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoActionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		mVideoPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mShowCommentBtn = (ImageButton) findViewById(R.id.imgbtn_show_comment);
		mVideoPraiseBtn = (ImageButton) findViewById(R.id.imgbtn_praise_comment);
		mVideoPraiseCountBtn = (TextView) findViewById(R.id.tv_praise_count);
		mVideoFavorBtn = (ImageButton) findViewById(R.id.btn_favor);
		mVideoKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mVideoShareBtn = (ImageButton) findViewById(R.id.btn_share);

		mPgcUserInfoLayout = (RelativeLayout) findViewById(R.id.rlayout_pgc_user);
		mAvatarIv = (CircleImageView) findViewById(R.id.cir_pgc_user);
		mNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);

		// Built once and reused; updateTopicsAndTitle replaces its list and sets it on the topic
		// list view again.
		mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
		
		setListeners();
		// Keeps the empty header out of sight until setVideo makes it visible.
		mVideoInfoHeaderLayout.setVisibility(View.GONE);
		mFavChangeReceiver = new VideoFavChangeReceiver();
	}
	
	public VideoInfoHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (PlayActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		mVideoInfoHeaderLayout = (LinearLayout) findViewById(R.id.llayout_video_info_header);
		mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoActionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		mVideoPlayCountTv = (TextView) findViewById(R.id.tv_play_count);
		mShowCommentBtn = (ImageButton) findViewById(R.id.imgbtn_show_comment);
		mVideoPraiseBtn = (ImageButton) findViewById(R.id.imgbtn_praise_comment);
		mVideoPraiseCountBtn = (TextView) findViewById(R.id.tv_praise_count);
		mVideoFavorBtn = (ImageButton) findViewById(R.id.btn_favor);
		mVideoKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mVideoShareBtn = (ImageButton) findViewById(R.id.btn_share);

		mPgcUserInfoLayout = (RelativeLayout) findViewById(R.id.rlayout_pgc_user);
		mAvatarIv = (CircleImageView) findViewById(R.id.cir_pgc_user);
		mNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);

		mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
		
		setListeners();
		mVideoInfoHeaderLayout.setVisibility(View.GONE);
		mFavChangeReceiver = new VideoFavChangeReceiver();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoInfoHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mActivity = (PlayActivity) getContext();
		inflate(getContext(), R.layout.include_video_info_view, this);
		mVideoInfoHeaderLayout = (LinearLayout) findViewById(R.id.llayout_video_info_header);
		mTopicListView = (LinearListView) findViewById(R.id.llv_topics);
		mVideoTitleTv = (TextView) findViewById(R.id.tv_video_title);
		mVideoActionLayout = (LinearLayout) findViewById(R.id.llayout_voide_action);
		mVideoPlayCountTv = (TextView) findViewById(R.id.tv_play_count); 
		mShowCommentBtn = (ImageButton) findViewById(R.id.imgbtn_show_comment);
		mVideoPraiseBtn = (ImageButton) findViewById(R.id.imgbtn_praise_comment);
		mVideoPraiseCountBtn = (TextView) findViewById(R.id.tv_praise_count);
		mVideoFavorBtn = (ImageButton) findViewById(R.id.btn_favor);
		mVideoKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mVideoShareBtn = (ImageButton) findViewById(R.id.btn_share);

		mPgcUserInfoLayout = (RelativeLayout) findViewById(R.id.rlayout_pgc_user);
		mAvatarIv = (CircleImageView) findViewById(R.id.cir_pgc_user);
		mNickNameTv = (TextView) findViewById(R.id.tv_user_nickname);

		mTopicAdapter = new VideoTopicAdapter(getContext(), mActivity.getRefer());
		
		setListeners();
		mVideoInfoHeaderLayout.setVisibility(View.GONE);
		mFavChangeReceiver = new VideoFavChangeReceiver();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFavChangeReceiver != null) {
			// Listens on the app-local broadcast bus for the favorite-change action. It is paired
			// with the unregister on detach, so a detached view stops receiving updates.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFavChangeReceiver, new IntentFilter("action_action_video_fav_change"));
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any exception from unregistering is logged instead of escaping the detach callback.
		try {
			if (mFavChangeReceiver != null) {
				LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFavChangeReceiver);
			}
		} catch(Exception e) {
			LogUtil.e(e);
		}
		
	}

	/**
	 * One listener, this view, serves every control, and onClick tells them apart by identity.
	 */
	private void setListeners() {
		mShowCommentBtn.setOnClickListener(this);
		mVideoPraiseBtn.setOnClickListener(this);
		mVideoFavorBtn.setOnClickListener(this);
		mVideoKeepBtn.setOnClickListener(this);
		mVideoShareBtn.setOnClickListener(this);

		mPgcUserInfoLayout.setOnClickListener(this);
	}
	
	/**
	 * Used when a full media response is available. Once mediaInfo is non-null, the publisher
	 * block is hidden first and shown again only if the video has a pgc, which then fills in the
	 * avatar and nickname. A null mediaInfo or videoInfo leaves the rest of the view untouched.
	 */
	public void updateVideoInfo(MediaInfoContent mediaInfo) {
		if (mediaInfo != null) {
			mPgcUserInfoLayout.setVisibility(View.GONE);
			if (mediaInfo.videoInfo != null) {
				// This must come before setVideo, because setVideo ends with updatePraiseStatus,
				// which reads isUpvoted to pick the praise icon and color.
				mediaInfo.videoInfo.isUpvoted = mediaInfo.isUpvoted;
				setVideo(mediaInfo.videoInfo);
				if (mediaInfo.videoInfo.pgc != null) {
					mPgcUserInfoLayout.setVisibility(View.VISIBLE);
					ImageLoaderUtil.loadImage(mediaInfo.videoInfo.pgc.picAddress, mAvatarIv);
					mNickNameTv.setText(mediaInfo.videoInfo.pgc.nickName);
				}
			}
		}
	}

	/**
	 * A null video is ignored. Otherwise the method stores the video, shows the header and the
	 * action row, and fills in the title, play count, favorite icon and praise state. A video with
	 * a topic goes through updateTopicsAndTitle, which puts the styled topic name before the
	 * title. Without a topic, the plain title is shown and the topic list is hidden.
	 */
	public void setVideo(Video video) {
		if (video != null) {
			mCurVideo = video;
			mVideoInfoHeaderLayout.setVisibility(View.VISIBLE);
			mVideoActionLayout.setVisibility(View.VISIBLE);
			if (video.getTopic() != null) {
				// The video carries a single topic, so it is wrapped in a one-element list for the
				// adapter.
				List<Topic> topicList = new ArrayList<Topic>();
				topicList.add(video.getTopic());
				updateTopicsAndTitle(topicList);
			} else {
				mVideoTitleTv.setText(video.title);
				mTopicListView.setVisibility(View.GONE);
			}
			
			// The watch count is shown through CommonUtil.getFilterCount rather than as the raw
			// number.
			mVideoPlayCountTv.setText(CommonUtil.getFilterCount(video.watchCount));
			updateFavStatus();
			updatePraiseStatus();
		}
	}
	
	/**
	 * A null or empty list changes nothing. Only the first topic is used for the title, while the
	 * adapter gets the whole list.
	 */
	private void updateTopicsAndTitle(List<Topic> topicList) {
		if (!CommonUtil.isEmpty(topicList)) {
			updateVideoTitle(topicList.get(0));
			mTopicAdapter.setList(topicList);
			mTopicListView.setVisibility(View.VISIBLE);
			mTopicListView.setAdapter(mTopicAdapter);
		}
	}

	/**
	 * Builds "name     title", with five spaces between, and applies a color span and a 9dp
	 * text-size span to the name only. For example, the name "Locking" (7 chars) gives spans over
	 * indices 0 to 7. Nothing changes unless a video is set and the topic name is non-empty.
	 */
	private void updateVideoTitle(Topic topic) {
		if (mCurVideo != null && topic != null && !StringUtil.isNull(topic.name)) {
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder(topic.name + "     " + mCurVideo.title);
			stringBuilder.setSpan(new ForegroundColorSpan(0), 0, topic.name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			stringBuilder.setSpan(new AbsoluteSizeSpan(ScreenUtil.dip2px(mActivity, 9)), 0, topic.name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			mVideoTitleTv.setText(stringBuilder);
		}
	}

	/**
	 * Dispatches by comparing the clicked view with each field. The favor button toggles through
	 * VideoFavor based on mCurVideo.saved, and its icon is refreshed later by favorSuccess or
	 * cancelFavorSuccess, not here. Favoring and keeping also open the create-snap dialog while
	 * the "sp_show_snap_tip" preference is true, which is the default when it is unset.
	 */
	@Override
	public void onClick(View view) {
		if (view == mVideoFavorBtn) {
			if (mCurVideo.saved) {
				VideoFavor.cancleFavorVideo(mActivity, mCurVideo, mActivity.getRefer(), true, this);
			} else {
				VideoFavor.favorVideo(mActivity, mCurVideo, mActivity.getRefer(), true, this);
				if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
					mActivity.showCreateSnapDialog();
				}
			}
		} else if (view == mVideoKeepBtn) {
			// No callback reaches this view here, so the favor icon changes only if a matching
			// fav-change broadcast arrives.
			VideoKeeper.keepVideoWithFavorCallBack(mActivity, mCurVideo, mActivity.getRefer(), null);
			if (PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
				mActivity.showCreateSnapDialog();
			}
		} else if (view == mVideoShareBtn) {
			ShareActivity.invoke(mActivity, mCurVideo, mActivity.getRefer(), "", ShareActivity.SHARE_VIDEO_TYPE, mActivity.getPlayMode());
		} else if (view == mPgcUserInfoLayout) {
			// Opens the publisher's profile only when the current video has a pgc.
			if (mCurVideo != null && mCurVideo.pgc != null) {
				PersonalCenterActivity.invoke(mActivity, mCurVideo.pgc.uid, mActivity.getRefer());
			}
		} else if (view == mVideoPraiseBtn) {
			doPraiseVideo();
		} else  if (view == mShowCommentBtn) {
			mActivity.locateHotComment();
		}
	}

	/** 赞视频*/
	private void doPraiseVideo() {
		// The controller gets isUpvoted as it was before the toggle. The local count then changes
		// without waiting for any result: unpraising at 5 gives 4, unpraising at 0 stays 0, and
		// praising at 0 gives 1.
		DynamicActionController.getInstance().didDynamicPraise(getContext(), mCurVideo.wid, "video", mCurVideo.isUpvoted, mActivity.getRefer());
		if (mCurVideo.isUpvoted) {
			if (mCurVideo.upvoteNum > 0) {
				mCurVideo.upvoteNum = mCurVideo.upvoteNum - 1;
			}
			mCurVideo.isUpvoted = false;
		} else {
			mCurVideo.isUpvoted = true;
			mCurVideo.upvoteNum++;
		}
		updatePraiseStatus();
	}
	
	/**
	 * The count label is hidden at zero or below and otherwise shows the raw number, unlike the
	 * filtered play count. It reads mCurVideo without a null check, so it runs only after setVideo
	 * has stored a video.
	 */
	private void updatePraiseStatus() {
		if (mCurVideo.upvoteNum > 0) {
			mVideoPraiseCountBtn.setVisibility(View.VISIBLE);
			mVideoPraiseCountBtn.setText(String.valueOf(mCurVideo.upvoteNum));
		} else {
			mVideoPraiseCountBtn.setVisibility(View.GONE);
		}
		
		if (mCurVideo.isUpvoted) {
			mVideoPraiseCountBtn.setTextColor(getResources().getColor(R.color.blue_normal));
			mVideoPraiseBtn.setImageResource(R.drawable.ic_praised_flag);
		} else {
			mVideoPraiseCountBtn.setTextColor(getResources().getColor(R.color.text_color_main));
			mVideoPraiseBtn.setImageResource(R.drawable.ic_praise_flag);
		}
	}
	
	/**
	 * Both callbacks redraw the icon from mCurVideo.saved, so the icon changes only if that field
	 * has changed.
	 */
	@Override
	public void favorSuccess() {
		updateFavStatus();
	}
	
	@Override
	public void cancelFavorSuccess() {
		updateFavStatus();
	}

	public Video getVideo() {
		return mCurVideo;
	}

	/**
	 * Does nothing until a video is set; otherwise it picks the selected or normal icon from
	 * saved.
	 */
	public void updateFavStatus() {
		if (mCurVideo != null) {
			mVideoFavorBtn.setImageResource(mCurVideo.saved ? R.drawable.ic_favorite_sel_small : R.drawable.ic_favorite_nor_small);
		}
	}
	
	/**
	 * Takes the Video from the "extra_video" extra and compares it with mCurVideo using
	 * Video.equals. On a match, only the saved flag is copied into mCurVideo before the icon is
	 * redrawn.
	 */
	private class VideoFavChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Video video = (Video) intent.getSerializableExtra("extra_video");
			if (video != null && mCurVideo != null && video.equals(mCurVideo)) {
				//收藏状态以广播中的为准
				mCurVideo.saved = video.saved;
				updateFavStatus();
			}
		}
	}

}
