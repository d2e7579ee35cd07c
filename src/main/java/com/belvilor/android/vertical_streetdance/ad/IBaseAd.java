/*
 * Common view of a native ad from any source: text and image getters, an app status, whether it
 * downloads an app, and hooks to report a shown or clicked view. getAdType returns one of the
 * SOURCE constants.
 */
package com.belvilor.android.vertical_streetdance.ad;

import android.view.View;

public interface IBaseAd{

    String SOURCE_BAIDU = "baidu";
    String SOURCE_GDT = "gdt";
    String SOURCE_WAQU_CHILD = "waqu_child";

    public int getAPPStatus();

    public String getDesc();

    public String getImageUrl();

    public String getIconUrl();

    public String getTitle();

    public String getUrl();

    public String getAdType();

    public String getAdLogoUrl();

    public String getAdFlagUrl();

    public boolean isDownloadApp();

    public void handelerShow(View adView);

    public void handelerClick(View adView);
}
