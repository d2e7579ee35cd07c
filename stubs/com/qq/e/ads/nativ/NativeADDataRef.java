// Stand-in for the GDT (Tencent) ad SDK (not available here): one native ad as the app reads it.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    int getAPPStatus();

    void onExposured(View view);

    void onClicked(View view);
}
