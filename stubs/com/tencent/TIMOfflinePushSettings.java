// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): account offline-push settings, kept as set.
package com.tencent;

public class TIMOfflinePushSettings {
    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
