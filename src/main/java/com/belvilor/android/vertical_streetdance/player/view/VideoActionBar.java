/*
 * A row of action buttons for the video player: the constructors inflate the layout and send every
 * button to one click handler, and setVideo stores the video and play view, then picks visible
 * buttons from the play view's play mode. Favorite state reaches the icon two ways: VideoFavor
 * callbacks after this bar's own favor or cancel actions, and a local broadcast handled while the
 * view is attached to a window. Both end in updateFavStatus, which reads the saved flag of the
 * play view's current video. setVideo must run before the share, favorite or keep buttons are
 * tapped, because those branches read mPlayView without a null check.
 */
package com.belvilor.android.vertical_streetdance.player.view;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.session.Session;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.components.VideoFavor;
import com.belvilor.android.vertical_streetdance.keeper.VideoKeeper;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;
import com.belvilor.android.vertical_streetdance.ui.BaseActivity;
import com.belvilor.android.vertical_streetdance.ui.LoginControllerActivity;
import com.belvilor.android.vertical_streetdance.ui.PlayActivity;
import com.belvilor.android.vertical_streetdance.ui.ShareActivity;
import com.belvilor.android.vertical_streetdance.utils.AppManagerUtil;

public class VideoActionBar extends LinearLayout implements View.OnClickListener, VideoFavor.VideoFavorListener {

	/**
	 * Created in each constructor but registered only between onAttachedToWindow and
	 * onDetachedFromWindow.
	 */
	private VideoFavChangeReceiver mFavChangeReceiver;
	private PlayView mPlayView;
	/**
	 * Last video passed to setVideo; it gates setActionBar and is what gets shared, while the
	 * favorite icon reads mPlayView.getCurrentVideo() instead.
	 */
	private Video mCurVideo;
	private ImageButton mFavBtn;
	private ImageButton mKeepBtn;
	private ImageButton mShareBtn;
	private ImageButton mTvBtn;
	private ImageButton mMoreBtn;
	private TextView mRecordSnapBtn;

	/**
	 * Each of the three constructors does the same setup: inflate, look up the children, create
	 * the receiver, set the snap button's visibility and register this as click listener.
	 */
	@TargetApi(11)
	public VideoActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches the layout as children, so the findViewById calls
		// below resolve inside this bar.
		inflate(getContext(), R.layout.include_video_action_bar, this);
		mFavBtn = (ImageButton) findViewById(R.id.btn_favor);
		mKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mTvBtn = (ImageButton) findViewById(R.id.btn_tv);
		mRecordSnapBtn = (TextView) findViewById(R.id.btn_record_snap);
		mShareBtn = (ImageButton) findViewById(R.id.btn_share);
		mMoreBtn = (ImageButton) findViewById(R.id.btn_more);
		mFavChangeReceiver = new VideoFavChangeReceiver();

		// Initial visibility only. setActionBar hides the snap button again and shows it only in
		// portrait.
		if (AppManagerUtil.isWaquApp()) {
			mRecordSnapBtn.setVisibility(VISIBLE);
		} else {
			mRecordSnapBtn.setVisibility(GONE);
		}
		mFavBtn.setOnClickListener(this);
		mKeepBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mRecordSnapBtn.setOnClickListener(this);
		mTvBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public VideoActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.include_video_action_bar, this);
		mFavBtn = (ImageButton) findViewById(R.id.btn_favor);
		mKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mTvBtn = (ImageButton) findViewById(R.id.btn_tv);
		mRecordSnapBtn = (TextView) findViewById(R.id.btn_record_snap);
		mShareBtn = (ImageButton) findViewById(R.id.btn_share);
		mMoreBtn = (ImageButton) findViewById(R.id.btn_more);

		mFavChangeReceiver = new VideoFavChangeReceiver();

		if (AppManagerUtil.isWaquApp()) {
			mRecordSnapBtn.setVisibility(VISIBLE);
		} else {
			mRecordSnapBtn.setVisibility(GONE);
		}
		mFavBtn.setOnClickListener(this);
		mKeepBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mRecordSnapBtn.setOnClickListener(this);
		mTvBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
	}

	/**
	 * Same setup as the three-argument constructor.
	 */
	public VideoActionBar(Context context) {
		super(context);
		inflate(getContext(), R.layout.include_video_action_bar, this);
		mFavBtn = (ImageButton) findViewById(R.id.btn_favor);
		mKeepBtn = (ImageButton) findViewById(R.id.btn_keep);
		mTvBtn = (ImageButton) findViewById(R.id.btn_tv);
		mRecordSnapBtn = (TextView) findViewById(R.id.btn_record_snap);
		mShareBtn = (ImageButton) findViewById(R.id.btn_share);
		mMoreBtn = (ImageButton) findViewById(R.id.btn_more);

		mFavChangeReceiver = new VideoFavChangeReceiver();

		if (AppManagerUtil.isWaquApp()) {
			mRecordSnapBtn.setVisibility(VISIBLE);
		} else {
			mRecordSnapBtn.setVisibility(GONE);
		}

		mFavBtn.setOnClickListener(this);
		mKeepBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mRecordSnapBtn.setOnClickListener(this);
		mTvBtn.setOnClickListener(this);
		mMoreBtn.setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		//注册接收收藏状态通知
		if (mFavChangeReceiver != null) {
			// Only broadcasts sent through LocalBroadcastManager with this exact action string
			// reach the receiver.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					mFavChangeReceiver, new IntentFilter("action_action_video_fav_change"));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// An exception from unregistering is logged and swallowed, so it cannot escape from
		// onDetachedFromWindow.
		try {
			if (mFavChangeReceiver != null) {
				LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFavChangeReceiver);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void resetVideo () {
		// Reapplies button visibility with the stored arguments; if setVideo was never called,
		// mCurVideo is null and nothing changes.
		setVideo(mCurVideo, mPlayView);
	}

	/**
	 * 设置视频
	 * @param video
	 * @param playView
	 */
	public void setVideo(Video video, PlayView playView) {
		// When video is non-null, playView must be non-null too, since setActionBar calls
		// getPlayMode on it.
		mCurVideo = video;
		mPlayView = playView;
		setActionBar();
	}

	/**
	 * Portrait shows only the TV button, plus the snap button when isWaquApp. Any other mode shows
	 * favorite, keep and share, and refreshes the favorite icon.
	 */
	private void setActionBar() {
		// A null video leaves every button as it was.
		if (mCurVideo != null) {
			int playMode = mPlayView.getPlayMode();
			// Hidden first, so the portrait branch is the only path that can show the snap button.
			mRecordSnapBtn.setVisibility(GONE);
			// Any play mode other than the portrait constant, landscape included, takes the else
			// branch.
			if (playMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				mFavBtn.setVisibility(View.GONE);
				mKeepBtn.setVisibility(View.GONE);
				mShareBtn.setVisibility(View.GONE);
				if (AppManagerUtil.isWaquApp()){
					mRecordSnapBtn.setVisibility(VISIBLE);
				}
				mTvBtn.setVisibility(VISIBLE);
			} else {
				mFavBtn.setVisibility(View.VISIBLE);
				mKeepBtn.setVisibility(View.VISIBLE);
				mShareBtn.setVisibility(View.VISIBLE);
				mTvBtn.setVisibility(View.GONE);
				// The icon is only refreshed in the branch where the favorite button is visible.
				updateFavStatus();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored fields.
		if (v == mShareBtn) {
			// Shares mCurVideo, with the player's refer and the current play mode.
			ShareActivity.invoke(getContext(), mCurVideo, mPlayView.getPlayer().getRefer(), "", ShareActivity.SHARE_VIDEO_TYPE, mPlayView.getPlayMode());
		} else if (v == mTvBtn) {
			if (mPlayView != null) {
				mPlayView.changeDlnaDevice();
			}
		} else if (v == mMoreBtn) {
			if (mPlayView != null) {
				mPlayView.showPlaySpeedView();
			}
		} else if (v == mFavBtn) {
			// The saved flag decides between cancel and favor; passing this as the listener makes
			// favorSuccess or cancelFavorSuccess refresh the icon.
			if (mPlayView.getCurrentVideo().saved) {
				VideoFavor.cancleFavorVideo(getContext(), mPlayView.getCurrentVideo(), mPlayView.getActivity().getRefer(), true, this);
			} else {
				VideoFavor.favorVideo(getContext(), mPlayView.getCurrentVideo(), mPlayView.getActivity().getRefer(), true, this);
				//首次收藏 弹出录制提示
				if (mPlayView != null && mPlayView.getActivity() != null
						&& PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
					mPlayView.getActivity().showCreateSnapDialog();
				}
			}
		} else if (v == mKeepBtn) {
			// Keep passes a null callback, so no favorite callback refreshes the icon from here.
			VideoKeeper.keepVideoWithFavorCallBack(getContext(), mPlayView.getCurrentVideo(), mPlayView.getActivity().getRefer(), null);
			//首次收藏 弹出录制提示
			if (mPlayView != null && mPlayView.getActivity() != null
					&& PrefsUtil.getCommonBooleanPrefs("sp_show_snap_tip", true)) {
				mPlayView.getActivity().showCreateSnapDialog();
			}
		} else if (v == mRecordSnapBtn) {
			createSnap();
		}
	}

	public void createSnap() {
		// The context is cast to BaseActivity, so the bar must sit inside a BaseActivity or this
		// throws ClassCastException.
		BaseActivity mActivity = (BaseActivity) getContext();
		if (!Session.getInstance().isLogined()) {
			LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mActivity.getString(R.string.login_tip_commmon), "");
		} else {
			// Only a PlayActivity opens the record view, but the analytics event below fires for
			// any logged-in host.
			if (mActivity instanceof PlayActivity) {
				((PlayActivity)mActivity).showSnapRecordView(true);
			}
			Analytics.getInstance().event("btncli","type:create_snap", "refer:" + mActivity.getRefer(), "rseq:" + System.currentTimeMillis());
		}
	}

	private void updateFavStatus() {
		// A saved video shows the selected drawable and an unsaved one the normal drawable.
		mFavBtn.setImageResource(mPlayView.getCurrentVideo().saved ? R.drawable.ic_favorite_sel_big : R.drawable.ic_favorite_nor_white);
	}

	@Override
	public void favorSuccess() {
		updateFavStatus();
	}

	@Override
	public void cancelFavorSuccess() {
		updateFavStatus();
	}

	private class VideoFavChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Nothing happens unless the broadcast carries a video and a play view is set.
			Video video = (Video) intent.getSerializableExtra("extra_video");
			if (video != null && mPlayView != null) {
				// Matching uses Video.equals. The broadcast's saved flag is copied onto the play
				// view's own instance, so later favor clicks see the new state.
				if (video.equals(mPlayView.getCurrentVideo())) {
					mPlayView.getCurrentVideo().saved = video.saved;
					updateFavStatus();
				}
			}
		}
	}
}
