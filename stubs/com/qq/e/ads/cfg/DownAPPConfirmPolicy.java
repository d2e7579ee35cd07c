// Stand-in for the GDT (Tencent) ad SDK (not available here): when to confirm an app download.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
