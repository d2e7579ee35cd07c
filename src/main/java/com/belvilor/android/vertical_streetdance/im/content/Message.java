/*
 * Abstract wrapper around an IM SDK message; subclasses supply the summary text. It forwards the
 * sender, self and send-failure queries to the wrapped message. It also keeps two display values:
 * whether a time label should show and a description string.
 */
package com.belvilor.android.vertical_streetdance.im.content;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public abstract class Message {

    protected final String TAG = "Message";

    /**
     * Package-private so code in this package can set it; isSelf, isSendFail and setHasTime read
     * it, so it must be set before any of them is called.
     */
    TIMMessage message;
    // 是否显示时间
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public void remove() {
        if(message != null) {
            message.remove();
        }
    }

    public abstract String getSummary();

    public boolean getHasTime() {
        return hasTime;
    }

    public void setHasTime(TIMMessage preMsg) {
        // The first message in a list, which has no predecessor, always shows its time.
        if(preMsg == null) {
            hasTime = true;
        }else{
            // The time label shows only when this message and the previous one are more than 5 *
            // 60 = 300 timestamp units apart; for example, 1301 after 1000 shows it, but 1300 does
            // not.
            hasTime = (message.timestamp() - preMsg.timestamp()) > (5 * 60);
        }
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    public String getSender() {
        // Returns an empty string instead of null when the sender is unknown.
        return message.getSender() == null ? "" : message.getSender();
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
