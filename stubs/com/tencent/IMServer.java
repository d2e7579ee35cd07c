// Stand-in for the Tencent IM server, in this process: it keeps every user's conversations and
// the groups, and hands each sent message to its receivers. Callbacks and listeners run on the
// main thread. Tests may call the public methods to act as another user or as the server admin; the API server
// replacement sends its group notices (a silence, a kick) through sendToGroup.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class IMServer {
    static final String SYSTEM_PEER = "@system";
    private static final byte[] KEY = "streetdance-im-app-key".getBytes(StandardCharsets.UTF_8);
    private static final Map<String, TIMConversation> convs = new LinkedHashMap<>();
    static final Map<String, Set<String>> groups = new HashMap<>();

    private IMServer() {
    }

    /** Forgets all conversations, groups and the login. */
    public static synchronized void reset() {
        convs.clear();
        groups.clear();
        TIMManager.getInstance().loginUser = null;
    }

    /** Sends msg from user `from` to a C2C peer or a group, as TIMConversation.sendMessage does. */
    public static void send(String from, TIMConversationType type, String peer, TIMMessage msg) {
        send(from, type, peer, msg, null);
    }

    /** User `user` joins a group from its own client, as TIMGroupManager.applyJoinGroup does for the app's user. */
    public static synchronized void join(String user, String groupId) {
        if (!groups.containsKey(groupId)) {
            groups.put(groupId, new java.util.LinkedHashSet<String>());
        }
        groups.get(groupId).add(user);
    }

    /**
     * The signature that the app's server issues for a user (as Tencent's signing library does for it): an
     * HMAC-SHA256 of the user id under the key that the app's server and this service share, in hex.
     */
    public static String userSig(String identifier) {
        // Unlike a real UserSig, this one carries no expiry or app id and is the same for a user
        // every time.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            StringBuilder sig = new StringBuilder();
            for (byte b : mac.doFinal(identifier.getBytes(StandardCharsets.UTF_8))) {
                sig.append(String.format("%02x", b));
            }
            return sig.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's server sends its own bytes (a custom element) to a group in the name of the group's owner, who is in
     * the group that her app made, as the service's REST API lets it: each member but the sender gets it.
     */
    public static void sendToGroup(String owner, String groupId, byte[] data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        join(owner, groupId);
        send(owner, TIMConversationType.Group, groupId, msg);
    }

    static void notice(final Collection<String> members, final String opUser, TIMElem elem) {
        final TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        msg.sender = SYSTEM_PEER;
        post(new Runnable() {
            @Override
            public void run() {
                for (String u : members) {
                    if (!u.equals(opUser)) {
                        deliver(u, TIMConversationType.System, SYSTEM_PEER, msg);
                    }
                }
            }
        });
    }

    static void send(final String from, final TIMConversationType type, final String peer, final TIMMessage msg,
                     final TIMValueCallBack<TIMMessage> cb) {
        final List<String> to = new ArrayList<>();
        final boolean known;
        synchronized (IMServer.class) {
            TIMConversation mine = conv(from, type, peer);
            msg.sender = from;
            msg.self = true;
            msg.conversation = mine;
            msg.status = TIMMessageStatus.Sending;
            msg.time = System.currentTimeMillis() / 1000;
            mine.msgs.add(msg);
            for (TIMElem e : msg.elems) {
                if (e instanceof TIMImageElem) {
                    ((TIMImageElem) e).upload();
                }
            }
            Set<String> members = type == TIMConversationType.Group ? groups.get(peer) : null;
            known = type != TIMConversationType.Group || (members != null && members.contains(from));
            if (members != null) {
                to.addAll(members);
            } else {
                to.add(peer);
            }
            to.remove(from);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!known) {
                    msg.status = TIMMessageStatus.SendFail;
                    if (cb != null) {
                        cb.onError(10010, "group not found or not a member: " + peer);
                    }
                    return;
                }
                msg.status = TIMMessageStatus.SendSucc;
                for (String u : to) {
                    deliver(u, type, type == TIMConversationType.Group ? peer : from, msg);
                }
                if (cb != null) {
                    cb.onSuccess(msg);
                }
            }
        });
    }

    private static void deliver(String user, TIMConversationType type, String convPeer, TIMMessage msg) {
        TIMMessage copy;
        synchronized (IMServer.class) {
            TIMConversation c = conv(user, type, convPeer);
            copy = msg.copyTo(c);
            c.msgs.add(copy);
            c.unread++;
        }
        TIMManager.getInstance().received(user, copy);
    }

    static synchronized TIMConversation conv(String owner, TIMConversationType type, String peer) {
        String key = owner + '\n' + type + '\n' + peer;
        TIMConversation c = convs.get(key);
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            convs.put(key, c);
        }
        return c;
    }

    /** The messages of user's conversation with peer, oldest first, as that user's client holds them. */
    public static synchronized List<TIMMessage> messages(String user, TIMConversationType type, String peer) {
        return new ArrayList<>(conv(user, type, peer).msgs);
    }

    /** The owner's conversations, the most recent first. */
    static synchronized List<TIMConversation> list(String owner) {
        List<TIMConversation> out = new ArrayList<>();
        for (TIMConversation c : convs.values()) {
            if (c.owner.equals(owner)) {
                out.add(c);
            }
        }
        Collections.sort(out, (a, b) -> Long.compare(b.lastTime(), a.lastTime()));
        return out;
    }

    static synchronized boolean delete(String owner, TIMConversationType type, String peer) {
        return convs.remove(owner + '\n' + type + '\n' + peer) != null;
    }

    static void readFile(final String path, final TIMValueCallBack<byte[]> cb) {
        post(new Runnable() {
            @Override
            public void run() {
                byte[] data;
                try {
                    data = Files.readAllBytes(new File(path).toPath());
                } catch (Exception e) {
                    cb.onError(6004, "no file: " + path);
                    return;
                }
                cb.onSuccess(data);
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(final TIMCallBack cb) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    static void err(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    static <T> void ok(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(value);
                }
            });
        }
    }

    static void err(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }
}
