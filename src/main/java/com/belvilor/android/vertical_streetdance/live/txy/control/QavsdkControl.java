/*
 * Groups the context, room, UI, video and audio controllers behind one object and forwards each
 * call to the matching controller. The constructor initializes TIMManager on ICS or later and
 * builds every controller except the UI one. The UI controller exists only after onCreate is
 * called with isCreateRoom false, and onDestroy drops it again. Until then, every UI-dependent
 * call is a silent no-op, and setMirror reports failure. Video and audio are initialized in
 * onCreate whether or not a room is being created.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;
import android.view.View;

import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnRoomActionListener;
import com.belvilor.android.vertical_streetdance.utils.SdkLevelUtil;

/**
 * 视频控制类
 * 提供登录&登出
 */
public class QavsdkControl {

	private AVContextControl mAVContextControl = null;
	private AVRoomControl mAVRoomControl = null;
	/**
	 * Null until onCreate(…, false) and reset to null by onDestroy, so each UI delegate checks it
	 * before use.
	 */
	private AVUIControl mAVUIControl = null;
	private AVVideoControl mAVVideoControl = null;
	private AVAudioControl mAVAudioControl = null;

	public QavsdkControl(Context context){
		initCtrl(context);
		mAVContextControl = new AVContextControl(context);
		mAVRoomControl = new AVRoomControl(context);
		mAVVideoControl = new AVVideoControl(context);
		mAVAudioControl = new AVAudioControl(context);
	}

	/**
	 * Beacon and crash reporting are turned off before init; below ICS none of this runs, so
	 * TIMManager is not initialized here.
	 */
	private void initCtrl(Context context) {
		if(SdkLevelUtil.isICSOrLater()){
			TIMManager.getInstance().disableBeaconReport();
			TIMManager.getInstance().disableCrashReport();
			TIMManager.getInstance().init(context);
		}
	}

	/**
	 * No null check, unlike the other context delegates, because the constructor always assigns
	 * mAVContextControl.
	 */
	public int startContext(final String identifier, final String usersig) {
		return mAVContextControl.startContext(identifier, usersig);
	}

	public void stopContext() {
		if(mAVContextControl != null){
			mAVContextControl.stopContext();
		}
	}

	public boolean hasAVContext(){
		return mAVContextControl == null ? false : mAVContextControl.hasAVContext();
	}

	public void enterRoom(int relation_id, boolean autoCreate){
		if (mAVRoomControl != null) {
			mAVRoomControl.enterRoom(relation_id, autoCreate);
		}
	}

	public int exitRoom(){

		// Returns -1 when there is no room controller; otherwise it passes on the room
		// controller's own code.
		return mAVRoomControl == null ? -1 : mAVRoomControl.exitRoom();
	}

	public void setOnRoomActionListener(OnRoomActionListener itemAction){
		if (mAVRoomControl != null) {
			mAVRoomControl.setOnRoomActionListener(itemAction);
		}
	}

	public boolean getIsInitSuccess(){
		return mAVContextControl == null ? false : mAVContextControl.getIsInitSuccess();
	}

	public boolean getIsLoginSuccess(){
		return mAVContextControl == null ? false : mAVContextControl.getIsLoginSuccess();
	}

	public boolean setIsInStopContext(boolean isInStopContext){
		return mAVContextControl == null ? false : mAVContextControl.setIsInStopContext(isInStopContext);
	}

	public AVContext getAVContext(){
		return mAVContextControl == null ? null : mAVContextControl.getAVContext();
	}

	/**
	 * When isCreateRoom is false, viewMain must contain R.id.av_video_glview, which becomes the UI
	 * controller's render view.
	 */
	public void onCreate(Context activity, View viewMain, boolean isCreateRoom) {

		if (!isCreateRoom) {
			mAVUIControl = new AVUIControl(activity, viewMain.findViewById(R.id.av_video_glview));
		}

		mAVVideoControl.initAVVideo();

		mAVAudioControl.initAVAudio();
	}

	public void onResume() {

		if (null != mAVUIControl) {
			mAVUIControl.onResume();
		}
	}

	public void onPause() {

		if (null != mAVUIControl) {
			mAVUIControl.onPause();
		}
	}

	/**
	 * Only audio and UI are torn down here; the video controller is kept, and a later onCreate
	 * builds a fresh UI controller.
	 */
	public void onDestroy() {

		if(mAVAudioControl != null){
			mAVAudioControl.destroy();
		}

		if (null != mAVUIControl) {
			mAVUIControl.onDestroy();
			mAVUIControl = null;
		}
	}

	public void enableCamera(boolean isEnableCamera){
		mAVVideoControl.enableExternalCapture(isEnableCamera);
	}

	public void setLocalHasVideo(boolean isLocalHasVideo, String selfIdentifier){
		if (mAVUIControl != null) {
			mAVUIControl.setLocalHasVideo(isLocalHasVideo, false, selfIdentifier);
		}
	}

	public void setRemoteHasVideo(boolean isRemoteHasVideo, String identifier, int videoSrcType){
		if (mAVUIControl != null) {
			mAVUIControl.setSmallVideoViewLayout(isRemoteHasVideo, identifier, videoSrcType);
		}
	}

	public void setSelfId(String selfIdentifier){
		if (mAVUIControl != null) {
			mAVUIControl.setSelfId(selfIdentifier);
			// The own identifier is passed to getHostId as well as setSelfId.
			mAVUIControl.getHostId(selfIdentifier);
		}
	}


	public int toggleEnableCamera(){
		return mAVVideoControl.toggleEnableCamera();
	}

	public int toggleSwitchCamera(){
		return mAVVideoControl.toggleSwitchCamera();
	}

	public void setIsInSwitchCamera(boolean in){
		mAVVideoControl.setIsInSwitchCamera(in);
	}

	public void setIsInOnOffCamera(boolean in){
		mAVVideoControl.setIsInOnOffCamera(in);
	}

	public boolean getIsFrontCamera(){
		return mAVVideoControl.getIsFrontCamera();
	}

	public AVVideoControl getAVVideoControl(){
		return mAVVideoControl;
	}

	public AVAudioControl getAVAudioControl(){
		return mAVAudioControl;
	}

	public void setNetType(int type){
		if (mAVRoomControl != null) {
			mAVRoomControl.setNetType(type);
		}
	}

	/**
	 * Always true; it does not depend on any controller state.
	 */
	public boolean getIsSupportMultiView(){
		return true;
	}

	/**
	 * Without a UI controller the listener gets onFail at once; a null listener is simply skipped.
	 */
	public void setMirror(boolean mirror, String identifier, SetMirrorListener setMirrorListener){
		if (mAVUIControl != null) {
			mAVUIControl.setMirror(mirror, identifier, setMirrorListener);
		}else{
			if(setMirrorListener != null){
				setMirrorListener.onFail();
			}
		}
	}

	/**
	 * Result callback for setMirror; onSuccess carries the resulting mirror state.
	 */
	public static interface SetMirrorListener{
		public void onSuccess(boolean isMirror);
		public void onFail();
	}

	public String getSelfIdentifier(){

		return mAVContextControl == null ? null : mAVContextControl.getSelfIdentifier();
	}
}
