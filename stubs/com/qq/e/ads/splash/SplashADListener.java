// Stand-in for the GDT (Tencent) ad SDK (not available here): splash ad callbacks.
package com.qq.e.ads.splash;

public interface SplashADListener {

    void onADPresent();

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADClicked();

    void onADTick(long millisLeft);
}
