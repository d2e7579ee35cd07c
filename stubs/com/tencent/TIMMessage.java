// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): a message; sending stores it in the sender's conversation and a copy in each receiver's.
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong ids = new AtomicLong();
    final List<TIMElem> elems;
    final String msgId;
    String sender;
    long time = System.currentTimeMillis() / 1000;
    boolean self = true;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    TIMConversation conversation;
    TIMMessageOfflinePushSettings pushSettings;

    public TIMMessage() {
        this(new ArrayList<TIMElem>(), "msg" + ids.incrementAndGet());
    }

    private TIMMessage(List<TIMElem> elems, String msgId) {
        this.elems = elems;
        this.msgId = msgId;
    }

    TIMMessage copyTo(TIMConversation c) {
        TIMMessage m = new TIMMessage(new ArrayList<>(elems), msgId);
        m.sender = sender;
        m.time = time;
        m.self = false;
        m.status = TIMMessageStatus.SendSucc;
        m.conversation = c;
        m.pushSettings = pushSettings;
        return m;
    }

    /** Returns 0 when added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getMsgId() {
        return msgId;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return time;
    }

    public boolean remove() {
        return conversation != null && conversation.remove(this);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        pushSettings = settings;
    }
}
