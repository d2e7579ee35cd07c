package com.belvilor.android.vertical_streetdance.live.txy.listener;

/**
 * room status, endpoint status...
 */
public interface OnRoomActionListener {
    /**
     * ENTER_ROOM status
     */
    int ENTER_ROOM = 1;
    /**
     * EXIT_ROOM status
     */
    int EXIT_ROOM = 2;
    /**
     * HAS_VIDEO_DATA status
     */
    int HAS_VIDEO_DATA = 3;
    /**
     * NO_VIDEO_DATA status
     */
    int NO_VIDEO_DATA = 4;
    /**
     * HAS_SOUND_DATA status
     */
    int HAS_SOUND_DATA = 5;
    /**
     * 没有声音数据
     */
    int NO_SOUND_DATA = 6;

    void onRoomViewCreated();

    /**
     * The int argument is the room id.
     */
    void onRoomCreate(int room);

    void onRoomClose(int room);

    /**
     * event is one of the status constants above; endpoints lists the ids it applies to.
     */
    void onEndpointsUpdateInfo(int event, String[] endpoints);
}
