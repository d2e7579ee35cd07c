/*
 * Drives the player's control overlay. It looks up the overlay views in the root view and
 * registers itself with the player view for shown, hidden, seek and play/pause callbacks. Button
 * taps and seek results are forwarded to the PlayView. One inflated play/pause view moves between
 * the centre of the media container in portrait and the full-screen button row otherwise.
 * setCurVideo must run before the overlay is shown outside portrait, because onShown reads that
 * video's playlist and the download flag it caches.
 */
package com.belvilor.android.vertical_streetdance.player.mc;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.dlna.helper.DlnaHelper;
import com.belvilor.android.vertical_streetdance.player.WqMediaController;
import com.belvilor.android.vertical_streetdance.player.playview.BaseWqPlayerView;
import com.belvilor.android.vertical_streetdance.player.playview.PlayView;

public class VideoController implements WqMediaController.OnShownListener, WqMediaController.OnSeekChangeListener,
		WqMediaController.OnHiddenListener, WqMediaController.OnPauseStartClickListener, View.OnClickListener,
		DlnaHelper.DlnaChooseDeviceListener {

	/**视频播放视图**/
	private BaseWqPlayerView mPlayController;

	private ImageButton mVideoLockTv;
	private TextView mVideoResoluBtn, mShowPlayListBtn;
	private ImageButton mPlayPauseBtn, mPlayNextBtn;
	private PlayView mPlayView;
	private View mPlayPauseView;

	private Video mCurVideo;

	private TextView mVideoTitle;
	private LinearLayout mFsPlayPauseLayout;
	private RelativeLayout mMediaContainer;
	/**
	 * Cached by setCurVideo; while true the resolution button stays hidden.
	 */
	private boolean hasVideoDownloaded;

	/**
	 * The media container and title must be looked up before initPlayPauseLayout, because its
	 * switchPlayMode(true) uses them. That call must also come before the next button gets its
	 * listener, because it creates that button.
	 */
	public VideoController(PlayView playView, View rootView, BaseWqPlayerView playerView) {
		this.mPlayView = playView;
		mPlayController = playerView;
		mMediaContainer = (RelativeLayout) rootView.findViewById(R.id.rl_mediacontraner_conttainer);
		mVideoLockTv = (ImageButton) rootView.findViewById(R.id.tv_video_lock);
		mShowPlayListBtn = (TextView) rootView.findViewById(R.id.tv_show_playlist);
		mVideoResoluBtn = (TextView) rootView.findViewById(R.id.tv_video_resolu);
		mVideoTitle = (TextView) rootView.findViewById(R.id.mediacontroller_file_name);
		mFsPlayPauseLayout = (LinearLayout) rootView.findViewById(R.id.llayout_play_pause);

		initPlayPauseLayout();

		mPlayController.registerOnShownListener(this);
		mPlayController.registerOnHiddenListener(this);
		mPlayController.registerOnSeekChangeListener(this);
		mPlayController.registerOnPauseStartClickListener(this);

		mShowPlayListBtn.setOnClickListener(this);
		mVideoResoluBtn.setOnClickListener(this);
		mPlayNextBtn.setOnClickListener(this);
	}

	private void initPlayPauseLayout() {
		// Inflated without a parent so switchPlayMode can attach it to whichever layout the mode
		// needs; it starts in the portrait placement.
		mPlayPauseView = View.inflate(mPlayView.getActivity(),  R.layout.include_play_pause_btn, null);
		mPlayPauseBtn = (ImageButton) mPlayPauseView.findViewById(R.id.mediacontroller_play_pause);
		mPlayNextBtn = (ImageButton) mPlayPauseView.findViewById(R.id.mediacontroller_play_next);

		switchPlayMode(true);
	}

	@Override
	public void onHidden() {
		mVideoLockTv.setVisibility(View.GONE);
	}

	@Override
	public void onShown() {
		mMediaContainer.setVisibility(View.VISIBLE);
		// Portrait hides lock, playlist and resolution controls; any other mode shows them.
		// mCurVideo must be set by then or reading playlist throws.
		if (mPlayView.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mVideoLockTv.setVisibility(View.GONE);
			mShowPlayListBtn.setVisibility(View.GONE);
			mVideoResoluBtn.setVisibility(View.GONE);
		} else {
			mVideoLockTv.setVisibility(View.VISIBLE);
			mShowPlayListBtn.setVisibility(StringUtil.isNull(mCurVideo.playlist)?View.GONE:View.VISIBLE);
			setVideoResoluTip();
		}
		marqueeTitleView();
	}

	/**
	 * The button shows only when the player reports a resolution and the video is not downloaded.
	 * "super" and "high" get their own labels, and any other value, null included, gets the normal
	 * label.
	 */
	private void setVideoResoluTip() {
		VideoResolu videoResolu = mPlayView.getVideoResolu();
		if (videoResolu != null && !hasVideoDownloaded) {
			mVideoResoluBtn.setVisibility(View.VISIBLE);

			if ("super".equals(videoResolu.resolu)) {
				mVideoResoluBtn.setText(R.string.video_super_resolu);
			} else if ("high".equals(videoResolu.resolu))  {
				mVideoResoluBtn.setText(R.string.video_high_resolu);
			} else {
				mVideoResoluBtn.setText(R.string.video_normal_resolu);
			}
		} else {
			mVideoResoluBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPauseStartClick() {
		if (mPlayView.isPlaying()) {
			Analytics.getInstance().event("pcs", "refer:" + mPlayView.getActivity().getRefer());
		} else if (!mPlayView.isComplition()) {
			Analytics.getInstance().event("pcp", "refer:" + mPlayView.getActivity().getRefer());
		} else {
			boolean isHasDownloaded = FileHelper.downloadVideo(mCurVideo.wid);
			Analytics.getInstance().event("rsp", "wid:" + mCurVideo.wid, "refer:" + mPlayView.getPlayer().getRefer(), 
					"dd:" + (isHasDownloaded ? "1":"0"), "ctag:" + mCurVideo.ctag, "seq:" + mCurVideo.sequenceId);
			mPlayView.startPlay();
			mVideoLockTv.setVisibility(View.GONE);
		}
		if (mPlayView.isPlayed) {
			mPlayView.showPauseAd();
			mPlayView.isPlayed = false;
		}
	}

	/**
	 * 更新视频标题
	 */
	public void setCurVideo(Video video) {
		// The video must be non-null. Its title goes to the player bar, and the download flag
		// stays fixed until the next call.
		mCurVideo = video;
		mPlayController.setFileName(mCurVideo.title);
		hasVideoDownloaded = FileHelper.downloadVideo(mCurVideo.wid);
	}

	/**
	 * 重新布局视图
	 */
	public void attachController() {
		hide();
		// Hiding first and showing after lets the controller redraw in the portrait layout.
		mPlayView.switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,true);
		show();
	}

	/***显示播放控制器***/
	public void show() {
		mPlayController.show();
	}
	/***隐藏播放控制器***/
	public void hide() {
		mPlayController.hide();
	}

	/***是否设置常亮***/
	public void setAlongShow(boolean alongShow) {
		mPlayController.setAlongShow(alongShow);
	}

	public void setProgress(int progress) {
		mPlayController.getSeekBar().setProgress(progress);
	}

	public void hideOtherView() {
		mVideoLockTv.setVisibility(View.GONE);
	}

	/** 切换全屏竖屏 */
	public void switchPlayMode(boolean isPortrait) {
		// Both branches first detach the shared view, since a view that has a parent cannot be
		// added to another ViewGroup. Portrait centres it full size in the media container with
		// the large icon and no next button. Otherwise it joins the full-screen row with the small
		// icon, the next button and a marquee title.
		if (mPlayPauseView != null) {
			if (isPortrait) {
				mVideoTitle.setVisibility(View.GONE);
				if (mPlayPauseView.getParent() != null) {
					((ViewGroup) mPlayPauseView.getParent()).removeView(mPlayPauseView);
				}
				mPlayPauseBtn.setImageResource(R.drawable.btn_mc_pause_play_button);
				mPlayNextBtn.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mMediaContainer.addView(mPlayPauseView, params);
			} else {
				mVideoTitle.setVisibility(View.VISIBLE);
				if (mPlayPauseView.getParent() != null) {
					((ViewGroup) mPlayPauseView.getParent()).removeView(mPlayPauseView);
				}
				mPlayPauseBtn.setImageResource(R.drawable.btn_mc_pause_play_button_samll);
				mPlayNextBtn.setVisibility(View.VISIBLE);
				mFsPlayPauseLayout.addView(mPlayPauseView);

				marqueeTitleView();
			}
		}
	}

	/**
	 * A TextView marquee only scrolls while selected or focused, hence setSelected and the focus
	 * calls alongside single-line ellipsizing.
	 */
	private void marqueeTitleView() {
		if (mVideoLockTv != null) {
			mVideoTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			mVideoTitle.requestFocus();
			mVideoTitle.setSingleLine(true);
			mVideoTitle.setSelected(true);
			mVideoTitle.setFocusable(true);
			mVideoTitle.setFocusableInTouchMode(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the three buttons given this listener in
		// the constructor.
		if (v == mVideoResoluBtn) {
			mPlayView.showVideoResoluView();
		} else if (v == mPlayNextBtn) {
			mPlayView.playNext(1);
		} else if (v == mShowPlayListBtn) {
			mPlayView.showPlayListView();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is read as thousandths of the duration: with duration 60000 and progress 250,
		// the reported position is 60000*250/1000 = 15000. Multiplying before dividing keeps
		// integer precision, and progress 0 reports 0 directly.
		mPlayView.analyticsSeekPosition((seekBar.getProgress()==0)?0L:mPlayView.getDuration() * seekBar.getProgress()/1000L);
	}

	@Override
	public void chooseDevice() {
		showDlnaController();
	}

	private void showDlnaController() {
		mPlayView.showDlnaController();
	}
}
