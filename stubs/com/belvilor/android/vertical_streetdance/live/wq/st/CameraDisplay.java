// Stand-in for the SenseTime beauty camera display: it opens Android's camera while resumed, but draws and
// filters nothing (no preview on the GL view, no beauty, no stickers) and sends no frames to the publisher.
package com.belvilor.android.vertical_streetdance.live.wq.st;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.belvilor.android.vertical_streetdance.live.control.LivePublish;

public class CameraDisplay {

    public final CameraProxy mCameraProxy = new CameraProxy();
    private FpsChangeListener mFpsChangeListener;

    public interface FpsChangeListener {
        void onFpsChanged(int value);
    }

    public CameraDisplay(Context context, GLSurfaceView glSurfaceView, LivePublish livePublish) {
    }

    public void setFpsChangeListener(FpsChangeListener listener) {
        mFpsChangeListener = listener;
    }

    public void enableBeautify(boolean enable) {
    }

    public void setBeautyParam(int type, float value) {
    }

    public void enableSticker(boolean enable) {
    }

    public void setShowSticker(String sticker) {
    }

    public void onResume() {
        mCameraProxy.open(mCameraProxy.mCameraId);
    }

    public void onPause() {
        mCameraProxy.release();
    }

    public void onDestroy() {
        mCameraProxy.release();
    }

    public void switchCamera() {
        if (Camera.getNumberOfCameras() > 1) {
            mCameraProxy.release();
            mCameraProxy.open(1 - mCameraProxy.mCameraId);
        }
    }

    public static class CameraProxy {

        private Camera mCamera;
        private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;

        void open(int cameraId) {
            release();
            mCameraId = cameraId;
            try {
                mCamera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                mCamera = null;
            }
        }

        void release() {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }

        /** The open camera, or null. */
        public Camera getCamera() {
            return mCamera;
        }

        public boolean isFrontCamera() {
            return mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
    }
}
