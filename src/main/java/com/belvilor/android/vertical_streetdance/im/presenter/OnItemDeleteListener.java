package com.belvilor.android.vertical_streetdance.im.presenter;

/**
 * Callback to delete the message with the given id.
 */
public interface OnItemDeleteListener {
    /**
     * 删除消息
     */
    void onDeleteMsg(int msg_id);
}
