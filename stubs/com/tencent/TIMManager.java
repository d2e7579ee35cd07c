// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): the client of the
// logged-in user: login, conversations, message and status listeners, offline-push settings.
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    volatile String loginUser;
    private TIMUserStatusListener statusListener;
    private TIMOfflinePushSettings offlinePushSettings;
    private TIMOfflinePushListener offlinePushListener;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void disableBeaconReport() {
    }

    public void disableCrashReport() {
    }

    /** Any non-empty user id logs in; the signature is taken as given. */
    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty()) {
            IMServer.err(cb, 6017, "empty identifier");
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

    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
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

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        return deleteConversation(type, peer);
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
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

    void forceOffline() {
        loginUser = null;
        if (statusListener != null) {
            statusListener.onForceOffline();
        }
    }
}
