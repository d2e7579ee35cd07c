// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): offline-push handler, kept by TIMManager (nothing is pushed offline in one process).
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
