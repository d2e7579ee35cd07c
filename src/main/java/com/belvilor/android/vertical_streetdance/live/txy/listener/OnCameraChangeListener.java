package com.belvilor.android.vertical_streetdance.live.txy.listener;

/**
 * camera change callback
 */
public interface OnCameraChangeListener {

    /**
     * @param success true, change complete.
     *                false, change fail.
     * @param result  result code of the change
     */
    void onEnableCameraComplete(boolean success, int result);

    /**
     * @param success true, change complete.
     *                false, change fail.
     * @param result  result code of the change
     */
    void onSwitchCameraComplete(boolean success, int result);
}
