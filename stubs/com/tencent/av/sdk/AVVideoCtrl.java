// Stand-in for the Tencent AV SDK (live video device): no camera and no beauty filter; calls are
// accepted, answered with success on the main thread, and camera parameters are kept as given.
package com.tencent.av.sdk;

import android.os.Handler;
import android.os.Looper;

public class AVVideoCtrl {
    public static final int FRONT_CAMERA = 0;
    public static final int BACK_CAMERA = 1;
    private Object cameraPara;
    private float beauty;
    private boolean externalCapture;

    public static abstract class EnableCameraCompleteCallback {
        protected abstract void onComplete(boolean enable, int result);
    }

    public static abstract class SwitchCameraCompleteCallback {
        protected abstract void onComplete(int cameraId, int result);
    }

    public static boolean isEnableBeauty() {
        return false;
    }

    public void inputBeautyParam(float value) {
        beauty = value;
    }

    /** The android.hardware.Camera in use: none here. */
    public Object getCamera() {
        return null;
    }

    public Object getCameraPara() {
        return cameraPara;
    }

    public boolean setCameraPara(Object parameters) {
        cameraPara = parameters;
        return true;
    }

    public int enableCamera(int cameraId, final boolean enable, final EnableCameraCompleteCallback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onComplete(enable, 0);
            }
        });
        return 0;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback cb) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onComplete(cameraId, 0);
            }
        });
        return 0;
    }

    public int enableExternalCapture(boolean enable) {
        externalCapture = enable;
        return 0;
    }

    /** A frame from the app's own camera; taken only while external capture is on. */
    public int fillExternalCaptureFrame(byte[] data, int length, int width, int height, int angle, int format, int srcType) {
        return externalCapture ? 0 : 1;
    }
}
