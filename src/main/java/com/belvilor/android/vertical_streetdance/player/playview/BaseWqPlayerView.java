/*
 * Abstract RelativeLayout base for views that act as both the media player and its controller.
 * Each register method stores its listener in a single field, and subclasses read those fields to
 * raise events. Subclasses must inflate a layout containing iv_play_logo and then call
 * initControllerView before showSelfLogo or setVideoSize, because both methods use the logo view
 * that it looks up. The previous/next video hooks do nothing unless a subclass overrides them.
 */
package com.belvilor.android.vertical_streetdance.player.playview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.player.MediaPlayerWrapper;
import com.belvilor.android.vertical_streetdance.player.WqMediaController;
import com.belvilor.android.vertical_streetdance.player.WqMediaPlayer;

public abstract class BaseWqPlayerView extends RelativeLayout implements WqMediaPlayer, WqMediaController {

	/**
	 * Each listener field holds at most one listener. A later register call replaces the stored
	 * one, and passing null clears it.
	 */
	protected WqMediaPlayer.OnInfoListener mOnInfoListener;
	protected WqMediaPlayer.OnBufferingUpdateListener mOnBuffUpdateListener;
	protected WqMediaPlayer.OnPreparedListener mOnPreparedListener;
	protected WqMediaPlayer.OnCompletionListener mOnCompletionListener;
	protected WqMediaPlayer.OnErrorListener mOnErrorListener;
	protected WqMediaController.OnShownListener onShownListener;
	protected WqMediaController.OnHiddenListener onHiddenListener;
	protected WqMediaController.OnSeekChangeListener onSeekChangeListener;
	protected WqMediaController.OnPauseStartClickListener onPauseStartClickListener;
	/**
	 * Never assigned in this class, so a subclass has to set it.
	 */
	protected MediaPlayerWrapper mMediaPlayerWrapper;
	/**
	 * Stays null until initControllerView finds the logo among this view's children.
	 */
	protected ImageView mPlayLogoTv;

	public BaseWqPlayerView(Context context) {
		super(context);
	}

	public BaseWqPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BaseWqPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initControllerView() {
		// Searches only the children already added to this view, so it must run after the subclass
		// layout is inflated.
		mPlayLogoTv = ((ImageView) findViewById(R.id.iv_play_logo));
	}

	public void showSelfLogo(boolean selfLogo) {
		// The flag works in reverse: true hides the logo with GONE, so it takes no space, and
		// false shows it.
		mPlayLogoTv.setVisibility(selfLogo ? View.GONE : View.VISIBLE);
	}

	/**
	 * @param flag
	 *            0：横屏 1：竖屏
	 */
	public void setVideoSize(int width, int height, int flag) {
		// Portrait sets the logo to 79x26 dp, landscape to 117x38 dp; any other flag leaves the
		// layout params untouched.
		if (flag == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) { // 竖屏状态下，手机、Pad统一调整
			// Only flag is read here; width and height are ignored. The sizes are given in dp, so
			// the pixel result depends on density: at density 2.0, 79 dp becomes about 158 px.
			mPlayLogoTv.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 79);
			// The params are changed in place, and the cast to RelativeLayout.LayoutParams assumes
			// the logo's parent is a RelativeLayout. The new size applies on the next layout pass.
			mPlayLogoTv.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 26);
			((LayoutParams) mPlayLogoTv.getLayoutParams()).topMargin = getResources()
					.getDimensionPixelSize(R.dimen.margin5);
		} else if (flag == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) { // 横屏状态下，手机、Pad统一调整
			mPlayLogoTv.getLayoutParams().width = ScreenUtil.dip2px(getContext(), 117);
			// The top margin comes from a dimension resource, so it can differ by device
			// configuration, while width and height are fixed dp values.
			mPlayLogoTv.getLayoutParams().height = ScreenUtil.dip2px(getContext(), 38);
			((LayoutParams) mPlayLogoTv.getLayoutParams()).topMargin = getResources()
					.getDimensionPixelSize(R.dimen.global_padding);
		}
	}

	@Override
	public void registerOnInfoListener(OnInfoListener onInfoListener) {
		this.mOnInfoListener = onInfoListener;
	}

	@Override
	public void registerOnBufferingUpdateListener(OnBufferingUpdateListener onBufferingUpdateListener) {
		this.mOnBuffUpdateListener = onBufferingUpdateListener;
	}

	@Override
	public void registerOnPreparedListener(OnPreparedListener onPreparedListener) {
		this.mOnPreparedListener = onPreparedListener;
	}

	@Override
	public void registerOnCompletionListener(OnCompletionListener onCompletionListener) {
		this.mOnCompletionListener = onCompletionListener;
	}

	@Override
	public void registerOnErrorListener(OnErrorListener onErrorListener) {
		this.mOnErrorListener = onErrorListener;
	}

	@Override
	public void registerOnShownListener(OnShownListener onShownListener) {
		this.onShownListener = onShownListener;
	}

	@Override
	public void registerOnHiddenListener(OnHiddenListener onHiddenListener) {
		this.onHiddenListener = onHiddenListener;
	}

	@Override
	public void registerOnSeekChangeListener(OnSeekChangeListener onSeekChangeListener) {
		this.onSeekChangeListener = onSeekChangeListener;
	}

	@Override
	public void registerOnPauseStartClickListener(OnPauseStartClickListener onPauseStartClickListener) {
		this.onPauseStartClickListener = onPauseStartClickListener;
	}

	/**
	 * Each subclass reports these values from its own playback engine.
	 */
	public abstract boolean isPaused();

	public abstract String getPlayType();

	public abstract void setBackgroundSize(int width, int height);

	/**
	 * Empty by default, so calling it on a subclass without an override has no effect.
	 */
	public void hidePreNextVideo() {

	}

	public void setPreNextVideo(Video preVideo, Video nextVideo) {

	}

}
