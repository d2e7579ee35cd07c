// Stand-in for the Baidu ad SDK (not available here): one feed ad as the app reads it.
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {

    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    String getBaiduLogoUrl();

    String getAdLogoUrl();

    boolean isDownloadApp();

    void recordImpression(View view);

    void handleClick(View view);
}
