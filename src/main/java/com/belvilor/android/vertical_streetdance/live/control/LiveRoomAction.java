package com.belvilor.android.vertical_streetdance.live.control;

/**
 * Room entry, exit and viewing actions of a live control.
 */
public interface LiveRoomAction {
    /**
     * enter room
     *
     * @param roomId
     */
    void enterRoom(int roomId, boolean rightAway);

    /**
     * exit room
     */
    void exitRoom();

    /**
     * host requests the view of a member
     */
    boolean hostRequestView(String openId);

    /**
     * while net change.
     *
     * @param type
     */
    void setNetType(int type);
}
