/*
 * Adapts a NativeResponse feed ad to IBaseAd so callers can render and track it without knowing
 * where it came from. When the wrapped response is null, every text getter returns an empty
 * string, isDownloadApp returns false, and the show and click hooks do nothing. Otherwise each
 * call forwards to the response.
 */
package com.belvilor.android.vertical_streetdance.ad;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;

public class BaiDuAd implements IBaseAd{

    public NativeResponse nativeResponse;

    public BaiDuAd(NativeResponse nativeResponse){
        this.nativeResponse = nativeResponse;
    }

    @Override
    public String getAdType() {
        return IBaseAd.SOURCE_BAIDU;
    }

    @Override
    public int getAPPStatus() {
        // App status is not read from the response, so this source always reports 0.
        return 0;
    }

    @Override
    public String getDesc() {
        return nativeResponse == null?"":nativeResponse.getDesc();
    }

    @Override
    public String getImageUrl() {
        return nativeResponse == null?"":nativeResponse.getImageUrl();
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
    public String getUrl() {
        return "";

    }

    @Override
    public String getAdLogoUrl() {
        // The response's getBaiduLogoUrl feeds this getter, while its getAdLogoUrl feeds
        // getAdFlagUrl below.
        return nativeResponse == null?"":nativeResponse.getBaiduLogoUrl();
    }

    @Override
    public String getAdFlagUrl() {
        return nativeResponse == null?"":nativeResponse.getAdLogoUrl();
    }

    @Override
    public boolean isDownloadApp() {
        return nativeResponse == null?false:nativeResponse.isDownloadApp();
    }

    @Override
    public void handelerShow(View adView) {
        if (nativeResponse != null) {
            nativeResponse.recordImpression(adView);
        }
    }

    @Override
    public void handelerClick(View adView) {
        if (nativeResponse != null) {
            nativeResponse.handleClick(adView);
        }
    }
}
