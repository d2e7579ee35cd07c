/*
 * Drives the broadcasting side of a live room. The constructor loads the wqavsdk native library
 * and creates the accelerometer. onCreate builds the AudioRecorder, a LivePublish from the
 * inherited mLive's publish URL, fps, hardware flag and bitrate, and a CameraDisplay that renders
 * into the GL view and feeds that publisher. Calls for beauty, stickers, mirroring, flash, focus
 * and camera switching act on these objects and their camera proxy, so they rely on onCreate
 * having run first. Room events go out through the inherited listeners and handler, and onDestroy
 * tears the pieces down.
 */
package com.belvilor.android.vertical_streetdance.live.wq.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.control.LiveControl;
import com.belvilor.android.vertical_streetdance.live.control.LivePublish;
import com.belvilor.android.vertical_streetdance.live.txy.AvLiveActivity;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.live.wq.WqRecorder.AudioRecorder;
import com.belvilor.android.vertical_streetdance.live.wq.st.Accelerometer;
import com.belvilor.android.vertical_streetdance.live.wq.st.CameraDisplay;

public class WqControl extends LiveControl {

	public WqControl(AvLiveActivity avLiveActivity, String sourceType) {
		this.mAvLiveActivity = avLiveActivity;
		this.mSourceType = sourceType;
		// Loads the native library here, before any later call can use the SDK.
		initControl();
	}

	private Accelerometer mAccelerometer;
	private AudioRecorder mAudioRecorder;
	private CameraDisplay mCameraDisplay;
	private LivePublish mLivePublish;
	private CameraDisplay.FpsChangeListener mFpsChangeListener;

	@Override
	public void initControl() {
		System.loadLibrary("wqavsdk");
		mAccelerometer = new Accelerometer(mAvLiveActivity);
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
		super.onCameraChangeListener = onCameraChangeListener;
	}

	@Override
	public void setFpsChangeListener(CameraDisplay.FpsChangeListener fpsChangeListener) {
		// Before onCreate the display does not exist, so the listener is dropped rather than
		// stored.
		if(mCameraDisplay != null && fpsChangeListener != null){
			mCameraDisplay.setFpsChangeListener(fpsChangeListener);
		}
	}

	@Override
	public void setBeauty(int beautyIndex, float beautyLevel) {
		// The UI level is scaled down by ten, so a level of 7 is applied as 0.7.
		mCameraDisplay.setBeautyParam(beautyIndex,beautyLevel/10f);
	}

	@Override
	public void showSticker(String sticker) {
		// A null or empty sticker turns sticker rendering off and clears the current sticker.
		if(TextUtils.isEmpty(sticker)){
			mCameraDisplay.enableSticker(false);
			mCameraDisplay.setShowSticker(null);
		}else{
			mCameraDisplay.enableSticker(true);
			mCameraDisplay.setShowSticker(sticker);
		}
	}

	@Override
	public void setMirror(boolean isSwitchChecked) {
		mLivePublish.setMirror(isSwitchChecked);
	}

	@Override
	public void onSwitchCamera() {
		mCameraDisplay.switchCamera();
		// The front/back state is read back from the proxy after the switch instead of being
		// toggled locally.
		currentCameraIsFront = mCameraDisplay.mCameraProxy.isFrontCamera();
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onSwitchCameraComplete(currentCameraIsFront,0);
		}
	}

	@Override
	public void autoFocusCamera() {
		Camera camera = mCameraDisplay.mCameraProxy.getCamera();
		if (camera != null) {
			camera.autoFocus(null);
		}
	}

	@Override
	public String setFlashMode() {
		// Toggles between torch and off, and returns the mode just applied. With no open camera it
		// returns off and changes nothing.
		String flashMode = null;
		if(mCameraDisplay.mCameraProxy.getCamera() == null){
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
		}else{
			Camera.Parameters parameters = mCameraDisplay.mCameraProxy.getCamera().getParameters();
			if(Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())){
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			}else{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				flashMode = Camera.Parameters.FLASH_MODE_TORCH;
			}
			// Changes to the fetched parameters take effect only once they are written back with
			// setParameters.
			mCameraDisplay.mCameraProxy.getCamera().setParameters(parameters);
		}
		return flashMode;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onCreate(Context context, View v) {
		mAudioRecorder = new AudioRecorder();
		mLivePublish = new LivePublish(mLive.publishUrl,mLive.fps,mLive.hardCodeAble,mLive.bitRate,"c_waqu");
		// The display is given the publisher so camera frames reach the outgoing stream.
		mCameraDisplay = new CameraDisplay(context, (GLSurfaceView) v.findViewById(R.id.gl_camera_view), mLivePublish);
		mAccelerometer.start();
		mCameraDisplay.enableBeautify(true);
		// Audio capture starts before the camera preview resumes and before stream checking
		// begins.
		mAudioRecorder.startRecorder();
		mCameraDisplay.onResume();
		mLivePublish.startCheckStream();
		mLivePublish.setAvLiveHandler(mHandler);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onEnableCameraComplete(true,0);
		}
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomViewCreated();
			// The recorder gets the room listener only if one was set before onCreate. A later
			// setOnRoomActionListener does not reach it.
			mAudioRecorder.setOnRoomActionListener(onRoomActionListener);
		}
		if(mHandler != null){
			// Starts the room's alive report ten seconds after start.
			mHandler.sendEmptyMessageDelayed(AvLiveActivity.WHAT_DELAY_ALIVE_REPORT, 10*1000l);
		}
	}

	@Override
	public void onResume() {
		mAccelerometer.start();
		mCameraDisplay.onResume();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// The publisher is destroyed first and audio is released last. The camera is paused before
		// it is destroyed.
		mLivePublish.destroy();
		mAccelerometer.stop();
		mCameraDisplay.onPause();
		mCameraDisplay.onDestroy();
		mAudioRecorder.release();
	}

	@Override
	public void enterRoom(int roomId, boolean isAnchor) {
		// Cancels the loading view at once and reports room creation with code 0, whatever roomId
		// or isAnchor is.
		mHandler.sendEmptyMessage(AvLiveActivity.WHAT_DELAY_CANCEL_LOADING_VIEW);
		if (onRoomActionListener != null) {
			onRoomActionListener.onRoomCreate(0);
		}
	}

	@Override
	public void exitRoom() {

	}

	@Override
	public void setNetType(int netType) {
		// The null check makes network changes that arrive before onCreate do nothing.
		if (mLivePublish != null) {
			mLivePublish.onNetChange(netType);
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
		// Only a stop (false) posts the normal end-of-live message; true has no effect.
		if(!isRecord){
			if(mHandler != null){
				mHandler.sendEmptyMessage(AvLiveActivity.WHAT_END_LIVE_NORMAL);
			}
		}
	}

	@Override
	public void pushStreamAction(boolean start) {
	}
}
