/*
 * Declares the camera operations a live control offers: focus, switching, mirroring, beauty,
 * stickers and flash mode.
 */
package com.belvilor.android.vertical_streetdance.live.control;

public interface LiveCameraAction {
    void autoFocusCamera();

    void onSwitchCamera();

    void setMirror(boolean isMirror);

    void setBeauty(int mBeautyLevel, float value);

    void showSticker(String stickerId);

    String setFlashMode();
}
