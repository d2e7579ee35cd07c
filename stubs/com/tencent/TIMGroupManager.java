// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): groups (live chat
// rooms) of the logged-in user. A group id that this process has not made yet is taken as a room
// of the outside server, so joining it makes it here.
package com.tencent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private int seq;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            IMServer.err(cb, 6014, "not logged in");
            return;
        }
        String id;
        synchronized (IMServer.class) {
            // The type is ignored here, and ids come from a local counter, where the real service
            // assigns them.
            id = "group" + (++seq) + "_" + name;
            Set<String> m = new LinkedHashSet<>(members);
            m.add(user);
            IMServer.groups.put(id, m);
        }
        IMServer.ok(cb, id);
    }

    /** 10013: already a member. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user == null) {
            IMServer.err(cb, 6014, "not logged in");
            return;
        }
        boolean added;
        synchronized (IMServer.class) {
            Set<String> m = IMServer.groups.get(groupId);
            if (m == null) {
                m = new LinkedHashSet<>();
                IMServer.groups.put(groupId, m);
            }
            // Joining here ignores the group's type and join policy and never waits for approval.
            added = m.add(user);
        }
        if (added) {
            IMServer.ok(cb);
        } else {
            IMServer.err(cb, 10013, "already a member");
        }
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        boolean removed;
        synchronized (IMServer.class) {
            Set<String> m = IMServer.groups.get(groupId);
            removed = m != null && m.remove(user);
        }
        if (removed) {
            IMServer.ok(cb);
        } else {
            IMServer.err(cb, 10007, "not a member");
        }
    }

    /** The other members get a TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE notice. */
    public void deleteGroup(String groupId, TIMCallBack cb) {
        String user = TIMManager.getInstance().getLoginUser();
        Set<String> m;
        synchronized (IMServer.class) {
            m = IMServer.groups.get(groupId);
            // Any member may delete a group in this stub; the real service lets only the owner
            // dismiss it.
            if (m != null && m.contains(user)) {
                IMServer.groups.remove(groupId);
            }
        }
        if (m == null || !m.contains(user)) {
            IMServer.err(cb, 10010, "no such group or not a member");
            return;
        }
        IMServer.notice(m, user, new TIMGroupSystemElem(TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, groupId, user, null));
        IMServer.ok(cb);
    }
}
