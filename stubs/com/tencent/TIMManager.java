// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): the client of the
// logged-in user: login, conversations, message and status listeners.
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    volatile String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * Does nothing here, though the SDK needs this call to set itself up before login.
     */
    public void init(Context context) {
    }

    public void disableBeaconReport() {
    }

    public void disableCrashReport() {
    }

    /** A user id logs in with the signature the app's server issued for it (IMServer.userSig). */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty()) {
            IMServer.err(cb, 6017, "empty identifier");
            return;
        }
        if (!IMServer.userSig(identifier).equals(userSig)) {
            IMServer.err(cb, 70003, "invalid user signature");
            return;
        }
        loginUser = identifier;
        IMServer.ok(cb);
    }

    public void logout(TIMCallBack cb) {
        loginUser = null;
        IMServer.ok(cb);
    }

    public String getLoginUser() {
        return loginUser;
    }

    /** No user is forced off or finds its signature expired here, so the listener is never told. */
    public void setUserStatusListener(TIMUserStatusListener listener) {
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Null while nobody is logged in. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String user = loginUser;
        return user == null || peer == null ? null : IMServer.conv(user, type, peer);
    }

    public List<TIMConversation> getConversionList() {
        String user = loginUser;
        return user == null ? new ArrayList<TIMConversation>() : IMServer.list(user);
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        String user = loginUser;
        return user != null && IMServer.delete(user, type, peer);
    }

    /**
     * Does only what deleteConversation does.
     */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }

    /** Nothing is pushed offline here: the settings and the listener are never used. */
    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    void received(String user, TIMMessage msg) {
        if (user.equals(loginUser)) {
            List<TIMMessage> msgs = new ArrayList<>();
            msgs.add(msg);
            for (TIMMessageListener l : listeners) {
                if (l.onNewMessages(msgs)) {
                    break;
                }
            }
        }
    }
}
