package com.belvilor.android.vertical_streetdance.im.presenter;

/**
 * Callback to delete the message at the given list position.
 */
public interface OnItemDeleteListener {
    /**
     * 删除消息
     */
    void onDeleteMsg(int position);
}
