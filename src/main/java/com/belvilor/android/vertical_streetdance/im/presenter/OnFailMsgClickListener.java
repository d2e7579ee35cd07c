package com.belvilor.android.vertical_streetdance.im.presenter;

/**
 * Callback to resend a message that failed to send, identified by its list position.
 */
public interface OnFailMsgClickListener {
    /**
     * 重发失败的消息
     */
    void onSendFailMsg(int position);
}
