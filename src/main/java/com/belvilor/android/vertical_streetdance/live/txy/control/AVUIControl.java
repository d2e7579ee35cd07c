/*
 * Keeps state for one video view: which member's picture it holds, who the host and self are, and
 * whether the screen is paused. Creation posts a broadcast to the view's queue; onDestroy removes
 * it and drops the view, after which setMirror always fails. Local and remote video updates share
 * one rule, so the last member to turn video on holds the view.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belvilor.android.vertical_streetdance.live.txy.LiveUtil;

/**
 * 视频画面控制 for the video view of a room: says when the view's surface is ready
 * (LiveUtil.ACTION_SURFACE_CREATED), and keeps which member's video it shows and whether it is
 * mirrored.
 */
public class AVUIControl {
	private final Context mContext;
	private View mGlView;
	private String mSelfIdentifier;
	private String mHostIdentifier;
	private String mShownIdentifier;
	private boolean mPaused;

	private final Runnable mSurfaceCreated = new Runnable() {
		@Override
		public void run() {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(LiveUtil.ACTION_SURFACE_CREATED));
		}
	};

	/**
	 * The surface is taken as ready once the view has been laid out in its window.
	 */
	public AVUIControl(Context context, View glView) {
		mContext = context;
		mGlView = glView;
		if (mGlView != null) {
			// If the screen is destroyed before this post runs, onDestroy removes it, so no
			// broadcast goes out for a dead view.
			mGlView.post(mSurfaceCreated);
		}
	}

	public void onResume() {
		mPaused = false;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onDestroy() {
		if (mGlView != null) {
			mGlView.removeCallbacks(mSurfaceCreated);
		}
		mGlView = null;
		mShownIdentifier = null;
	}

	/**
	 * The local camera's picture takes the view while the camera is on; forceToBigView is the same
	 * here, since the view shows one picture.
	 */
	public void setLocalHasVideo(boolean isLocalHasVideo, boolean forceToBigView, String identifier) {
		if (isLocalHasVideo) {
			mShownIdentifier = identifier;
		} else if (identifier != null && identifier.equals(mShownIdentifier)) {
			mShownIdentifier = null;
		}
	}

	/**
	 * A remote member's picture replaces what the view shows; videoSrcType is not used.
	 */
	public void setSmallVideoViewLayout(boolean isRemoteHasVideo, String identifier, int videoSrcType) {
		setLocalHasVideo(isRemoteHasVideo, false, identifier);
	}

	public void setSelfId(String identifier) {
		mSelfIdentifier = identifier;
	}

	/**
	 * The room's host: the first identifier given, kept afterwards.
	 */
	public String getHostId(String identifier) {
		if (mHostIdentifier == null) {
			mHostIdentifier = identifier;
		}
		return mHostIdentifier;
	}

	/**
	 * Only one's own camera picture can be mirrored.
	 */
	public void setMirror(boolean mirror, String identifier, QavsdkControl.SetMirrorListener listener) {
		// Fails while paused, after onDestroy, or for any member other than the one set with
		// setSelfId, including when no self id has been set.
		if (mGlView == null || mPaused || identifier == null || !identifier.equals(mSelfIdentifier)) {
			if (listener != null) {
				listener.onFail();
			}
			return;
		}
		// A negative horizontal scale flips the whole view left to right.
		mGlView.setScaleX(mirror ? -1f : 1f);
		if (listener != null) {
			listener.onSuccess(mirror);
		}
	}
}
