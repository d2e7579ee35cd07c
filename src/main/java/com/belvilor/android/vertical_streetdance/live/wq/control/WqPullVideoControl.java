/*
 * Plays a viewer's live stream. onCreate points the WqPullLiveView at the live's FLV pull URL and
 * registers the player callbacks. Errors restart playback until the budget in mErrorTryCount runs
 * out. After that, a retry/exit dialog appears if the network is connected, and a later network
 * change restarts playback with a fresh budget. Info callbacks time the first rendered frame from
 * the latest prepareStart and report buffering stalls over one second to Analytics. The camera,
 * beauty and publishing calls do nothing here.
 */
package com.belvilor.android.vertical_streetdance.live.wq.control;

import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.control.LiveControl;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.txy.view.LiveExistDialog;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;
import com.belvilor.android.vertical_streetdance.live.wq.view.WqPullLiveView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WqPullVideoControl extends LiveControl {
	private WqPullLiveView mWqPullLiveView;
	/**
	 * Decremented before each retry decision. The first and second errors restart playback (3→2,
	 * 2→1), and the third reaches 0 and marks the pull as failed.
	 */
	private int mErrorTryCount = 3;
	/**
	 * Set only when retries run out. setNetType restarts playback only while this is true, and a
	 * prepare or completion clears it.
	 */
	private boolean mPullErrored = false;
	/**
	 * Reset by each prepareStart, so render time counts from the latest attempt, retries included.
	 */
	private long mStartLoadTime;
	/**
	 * Holds the start of the current stall and is 0 when no stall is in progress.
	 */
	private long mBufferingTime;

	public WqPullVideoControl(AvLiveActivity avLiveActivity, String sourceType) {
		this.mAvLiveActivity = avLiveActivity;
		this.mSourceType = sourceType;
		initControl();
	}

	@Override
	public void initControl() {

	}

	@Override
	public boolean isAvContentAvailable() {
		return true;
	}

	@Override
	public void setOnRoomActionListener(OnRoomActionListener onRoomActionListener) {
		super.onRoomActionListener = onRoomActionListener;
	}

	@Override
	public void setOnCameraChangeListener(OnCameraChangeListener onCameraChangeListener) {

	}

	@Override
	public void setFpsChangeListener(CameraDisplay.FpsChangeListener fpsChangeListener) {

	}

	@Override
	public void setBeauty(int beautyIndex, float beautyLevel) {

	}

	@Override
	public void showSticker(String sticker) {

	}

	@Override
	public void setMirror(boolean isSwitchChecked) {

	}

	@Override
	public void onSwitchCamera() {

	}

	@Override
	public void autoFocusCamera() {

	}

	@Override
	public String setFlashMode() {
		return null;
	}

	public void prepareStart(){
		// The timestamp is updated even when no pull stream exists and nothing is set to play.
		mStartLoadTime = System.currentTimeMillis();
		if(mLive.pullStream != null){
			mWqPullLiveView.setVideoPath(mLive.pullStream.flv);
		}
	}

	@Override
	public void onCreate(Context context, View v) {
		mWqPullLiveView = (WqPullLiveView)v.findViewById(R.id.v_pull_live_view);
		mWqPullLiveView.enablePlayLive(true);
		mWqPullLiveView.setBufferSize(3);
		prepareStart();
		mWqPullLiveView.setAspectRatio(1);
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomViewCreated();
		}
		mWqPullLiveView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(IMediaPlayer iMediaPlayer) {
				// A successful prepare clears the failure flag, but the retry budget is not
				// restored, so later errors draw on what is left of it.
				mPullErrored = false;
				LogUtil.d("-------------pull onPrepared ");
				mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
				if(onRoomActionListener != null){
					onRoomActionListener.onEndpointsUpdateInfo(3, null);
					onRoomActionListener.onEndpointsUpdateInfo(5, null);
				}
			}
		});
		mWqPullLiveView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(IMediaPlayer iMediaPlayer) {
				// The end of a live stream is treated as an exception and shown to the viewer as
				// such.
				mPullErrored = false;
				LogUtil.d("---------------pull onCompletion ");
				if(mAvLiveActivity != null){
					mAvLiveActivity.showLiveExceptionDialog();
				}
			}
		});
		mWqPullLiveView.setOnErrorListener(new IMediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
				LogUtil.d("---------------pull onError " + what + " i1: " + extra);
				mErrorTryCount--;
				// Retries while budget remains. Once it is spent, the dialog appears only if the
				// network is connected; otherwise recovery waits for setNetType.
				if(mErrorTryCount > 0){
					prepareStart();
				}else{
					mPullErrored = true;
					if(NetworkUtil.isConnected(mAvLiveActivity) && mAvLiveActivity != null){
						showPullErrorDialog();
					}
				}
				return true;
			}
		});
		mWqPullLiveView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
				switch (what) {
					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
						LogUtil.d("------onInfo buffering start--- ");
						mBufferingTime = System.currentTimeMillis();
						break;
					case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
						LogUtil.d("------onInfo buffering end--- ");
						// Stall length in milliseconds. For example, a 1500 ms stall is reported,
						// while an 800 ms one is only logged.
						long bufT = System.currentTimeMillis()-mBufferingTime;
						mBufferingTime = 0;
						if(bufT > 1000){
							Analytics.getInstance().event("live_buft","lsid:"+mLive.lsid,"rdt:"+bufT);
						}
						break;
					case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
						// Time from the latest prepareStart to the first rendered video frame,
						// reported on every render start.
						long t =  System.currentTimeMillis() - mStartLoadTime;
						Analytics.getInstance().event("live_rdt","lsid:"+ mLive.lsid,"rdt:"+ t);
						break;
					default:
						LogUtil.d("------onInfo what: " + what);
						break;
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		mWqPullLiveView.stopPlayback();
		// Ends the player's native profiling after playback stops.
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	public void enterRoom(int roomId, boolean isAnchor) {
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomCreate(0);
		}
	}

	@Override
	public void exitRoom() {

	}

	@Override
	public void setNetType(int netType) {
		// Recovers only a pull that has used up its retries, and only for a net type other than 0.
		// The budget goes back to 3 and the current playback stops before the restart.
		if(mPullErrored && netType != 0){
			mErrorTryCount = 3;
			mWqPullLiveView.stopPlayback();
			prepareStart();
		}
	}

	@Override
	public boolean hostRequestView(String guestId) {
		return true;
	}

	@Override
	public void checkStreamReport() {

	}

	@Override
	public void recordVideo(boolean isRecord) {

	}

	@Override
	public void pushStreamAction(boolean start) {

	}

	private void showPullErrorDialog(){
		// A new dialog is built on each call.
		final LiveExistDialog loadErrorDialog = new LiveExistDialog(mAvLiveActivity);
		if (!mAvLiveActivity.isFinishing() && !loadErrorDialog.isShowing()) {
			loadErrorDialog.showDialog(
					R.drawable.ic_notice,
					"加载直播异常，请重试", "重试", "退出",
					new LiveExistDialog.LiveDialogListener() {
						@Override
						public void posListener() {
							if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
								loadErrorDialog.dismiss();
								// Retry restarts playback without resetting mErrorTryCount. When
								// the budget is already 0, the next error takes it to -1, skips
								// the retry branch and shows this dialog again at once.
								prepareStart();
							}
						}

						@Override
						public void cancleListener() {
							if(mAvLiveActivity != null && !mAvLiveActivity.isFinishing()){
								loadErrorDialog.dismiss();
								// Exit closes the dialog and finishes the whole activity.
								mAvLiveActivity.finish();
							}
						}
					});
		}
	}
}
