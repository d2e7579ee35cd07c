// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): one user's conversation with a peer or group: its messages and unread count.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> msgs = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Fails with 6014 unless this conversation's owner is logged in. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (!owner.equals(TIMManager.getInstance().getLoginUser())) {
            msg.status = TIMMessageStatus.SendFail;
            IMServer.err(cb, 6014, "not logged in");
        } else {
            IMServer.send(owner, type, peer, msg, cb);
        }
    }

    public long getUnreadMessageNum() {
        synchronized (IMServer.class) {
            return unread;
        }
    }

    public void setReadMessage() {
        synchronized (IMServer.class) {
            unread = 0;
        }
    }

    /** Up to count messages older than last (or the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (IMServer.class) {
            int end = last == null ? -1 : msgs.indexOf(last);
            for (int i = (end < 0 ? msgs.size() : end) - 1; i >= 0 && out.size() < count; i--) {
                out.add(msgs.get(i));
            }
        }
        IMServer.ok(cb, out);
    }

    long lastTime() {
        return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).time;
    }

    boolean remove(TIMMessage m) {
        synchronized (IMServer.class) {
            return msgs.remove(m);
        }
    }
}
