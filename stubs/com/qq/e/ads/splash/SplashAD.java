// Stand-in for the GDT (Tencent) ad SDK (not available here): every splash request answers "no ad".
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeAD;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, View skipView, String appId, String posId,
                    final SplashADListener listener, int fetchDelay) {
        // fetchDelay and skipView are ignored here; onNoAD comes on the next main-loop turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NativeAD.NO_AD);
            }
        });
    }
}
