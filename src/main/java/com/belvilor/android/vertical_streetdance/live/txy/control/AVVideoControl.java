/*
 * Each toggle reads the current video control from the application's AV context, marks itself busy
 * and asks the SDK to flip the camera state. The completion callback clears the busy flag, records
 * the new state only when the result is 0, and tells the listener. The state fields therefore
 * change only on success: after a failed open the camera still counts as closed, and the next
 * toggle asks to open it again. A toggle returns -1 when there is no AV context yet.
 */
package com.belvilor.android.vertical_streetdance.live.txy.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.live.txy.listener.OnCameraChangeListener;

/**
 * 视频控制: opens, closes and switches the camera of the AV context, or turns on its external capture, and reports
 * each result to the camera listener. A toggle asked for while the same one is still running is refused with 1.
 */
public class AVVideoControl {
	/**
	 * Whether the camera is open and whether the front one is in use, as last confirmed by the
	 * SDK.
	 */
	private boolean mIsEnableCamera;
	private boolean mIsFrontCamera = true;
	private boolean mIsInOnOffCamera;
	private boolean mIsInSwitchCamera;
	private OnCameraChangeListener mOnCameraChangeListener;

	public AVVideoControl(Context context) {
	}

	private AVVideoCtrl getVideoCtrl() {
		AVContext avContext = WaquApplication.getInstance().getQavsdkControl().getAVContext();
		return avContext == null ? null : avContext.getVideoCtrl();
	}

	/** A new room starts with the front camera closed. */
	public void initAVVideo() {
		mIsEnableCamera = false;
		mIsFrontCamera = true;
		mIsInOnOffCamera = false;
		mIsInSwitchCamera = false;
	}

	public void enableExternalCapture(boolean enable) {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl != null) {
			// The result is captured here and reported even when nonzero; the camera flags are
			// left as they were.
			int result = videoCtrl.enableExternalCapture(enable);
			// reported after the caller's set-up, as the camera's completion is
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onEnableCameraComplete(enable, result);
				}
			});
		}
	}

	public int toggleEnableCamera() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl == null) {
			return -1;
		}
		if (mIsInOnOffCamera) {
			return 1;
		}
		mIsInOnOffCamera = true;
		// Asks for the opposite of the last confirmed state on whichever camera is current; for
		// example, with the front camera closed this enables FRONT_CAMERA.
		return videoCtrl.enableCamera(mIsFrontCamera ? AVVideoCtrl.FRONT_CAMERA : AVVideoCtrl.BACK_CAMERA, !mIsEnableCamera,
				new AVVideoCtrl.EnableCameraCompleteCallback() {
					@Override
					protected void onComplete(boolean enable, int result) {
						mIsInOnOffCamera = false;
						if (result == 0) {
							mIsEnableCamera = enable;
						}
						if (mOnCameraChangeListener != null) {
							mOnCameraChangeListener.onEnableCameraComplete(enable, result);
						}
					}
				});
	}

	/**
	 * The listener's first argument is whether the front camera is now in use.
	 */
	public int toggleSwitchCamera() {
		AVVideoCtrl videoCtrl = getVideoCtrl();
		if (videoCtrl == null) {
			return -1;
		}
		if (mIsInSwitchCamera) {
			return 1;
		}
		mIsInSwitchCamera = true;
		// Asks for the camera not now in use. On success the front flag follows the id the SDK
		// reports; on failure the listener gets the unchanged flag.
		return videoCtrl.switchCamera(mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA,
				new AVVideoCtrl.SwitchCameraCompleteCallback() {
					@Override
					protected void onComplete(int cameraId, int result) {
						mIsInSwitchCamera = false;
						if (result == 0) {
							mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
						}
						if (mOnCameraChangeListener != null) {
							mOnCameraChangeListener.onSwitchCameraComplete(mIsFrontCamera, result);
						}
					}
				});
	}

	public void setIsInSwitchCamera(boolean isInSwitchCamera) {
		mIsInSwitchCamera = isInSwitchCamera;
	}

	public void setIsInOnOffCamera(boolean isInOnOffCamera) {
		mIsInOnOffCamera = isInOnOffCamera;
	}

	public boolean getIsFrontCamera() {
		return mIsFrontCamera;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}
}
