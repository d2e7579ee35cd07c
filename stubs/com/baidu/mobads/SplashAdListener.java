// Stand-in for the Baidu ad SDK (not available here): splash ad callbacks.
package com.baidu.mobads;

public interface SplashAdListener {

    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
