/*
 * Video view for pulled live streams built on IjkVideoView. Each of its three constructors calls
 * the matching super constructor, then loads the IJK native libraries and begins native profiling
 * for libijkplayer.so, so every construction path runs the same native setup after the superclass
 * is built.
 */
package com.belvilor.android.vertical_streetdance.live.wq.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class WqPullLiveView extends IjkVideoView {

	public WqPullLiveView(Context context) {
		super(context);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	public WqPullLiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WqPullLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
	}

}
