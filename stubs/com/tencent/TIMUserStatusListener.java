// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): told when the login is taken away.
package com.tencent;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
