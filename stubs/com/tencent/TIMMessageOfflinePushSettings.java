// Stand-in for the Tencent IM SDK (in-process replacement, see IMServer): per-message offline-push settings, kept as set.
package com.tencent;

public class TIMMessageOfflinePushSettings {
    String descr;
    byte[] ext;
    boolean enabled;

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
