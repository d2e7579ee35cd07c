/*
 * Adapts a NativeADDataRef native ad to IBaseAd, tagged SOURCE_GDT. Getters forward to the wrapped
 * data and fall back to empty strings, false or status 0 when it is null. handelerShow and
 * handelerClick report exposure and clicks on the given view back to the data.
 */
package com.belvilor.android.vertical_streetdance.ad;

import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

public class GdtAd implements IBaseAd{

    public NativeADDataRef nativeResponse;
    /**
     * This source supplies no landing URL, logo or flag image, so those getters always return
     * empty strings.
     */
    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getAdType() {
        return SOURCE_GDT;
    }

    public GdtAd(NativeADDataRef nativeResponse) {
        this.nativeResponse = nativeResponse;
    }

    @Override
    public int getAPPStatus() {
        // Unlike the other adapter, app status comes from the ad data itself.
        return nativeResponse == null?0:nativeResponse.getAPPStatus();
    }

    @Override
    public String getDesc() {
        return nativeResponse == null?"":nativeResponse.getDesc();
    }

    @Override
    public String getImageUrl() {
        return nativeResponse == null?"":nativeResponse.getImgUrl();
    }

    @Override
    public String getIconUrl() {
        return nativeResponse == null?"":nativeResponse.getIconUrl();
    }

    @Override
    public String getTitle() {
        return nativeResponse == null?"":nativeResponse.getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        return nativeResponse == null?false:nativeResponse.isAPP();
    }

    @Override
    public String getAdLogoUrl() {
        return "";
    }

    @Override
    public String getAdFlagUrl() {
        return "";
    }

    @Override
    public void handelerShow(View adView) {
        if (nativeResponse != null) {
            nativeResponse.onExposured(adView);
        }
    }

    @Override
    public void handelerClick(View adView) {
        if (nativeResponse != null) {
            nativeResponse.onClicked(adView);
        }
    }
}
