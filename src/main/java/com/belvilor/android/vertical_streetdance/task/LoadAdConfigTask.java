/*
 * Requests the ad configuration, keeps the raw response in the ad_controller_response preference,
 * and decides whether to install it in AppAdUtil. Success, error and auth failure all end in
 * setLoadAdConfig, which reads that preference back, so the failure paths clear it first.
 * mustChangeConfig forces replacement. Without it, an existing usable configuration is kept.
 */
package com.belvilor.android.vertical_streetdance.task;

import com.android.volley.VolleyError;
import com.belvilor.android.framework.lib.StringRequestWrapper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.config.ParamBuilder;
import com.belvilor.android.vertical_streetdance.config.WaquAPI;
import com.belvilor.android.vertical_streetdance.content.BaseAdConfigContent;
import com.belvilor.android.vertical_streetdance.utils.AppAdUtil;

public class LoadAdConfigTask extends StringRequestWrapper {

    /**
     * When true, a new config or the local default is installed even over a configuration that
     * already works.
     */
    private boolean mustChangeConfig = false;

    /**
     * @param mustChangeConfig 是否必须更换
     */
    public LoadAdConfigTask(boolean mustChangeConfig) {
        this.mustChangeConfig = mustChangeConfig;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder pb = new ParamBuilder();
        return WaquAPI.getInstance().parseGetUrl(pb.getParamList(),
                WaquAPI.getInstance().BAI_DU_AD_CONFIG);
    }

    @Override
    protected void onAuthFailure(int errorCode) {
        // Clearing the stored response makes setLoadAdConfig take its empty-response branch.
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
        setLoadAdConfig();
    }

    @Override
    protected void onError(int errorCode, VolleyError error) {
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", "");
        setLoadAdConfig();
    }

    @Override
    protected void onSuccess(String response) {
        // A null or empty body is stored as an empty string and then treated exactly like a failed
        // request.
        PrefsUtil.saveCommonStringPrefs("ad_controller_response", StringUtil.isNull(response) ? "" : response);
        setLoadAdConfig();
    }

    private void setLoadAdConfig() {
        String responseData = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
        // An empty value means the request failed or returned nothing. The local default config is
        // loaded only when replacement is forced or no config with adConfig is currently set.
        if (StringUtil.isNull(responseData)) {
            //要么第一次不用拉，要么是拉取失败了
            if (mustChangeConfig || (AppAdUtil.getInstance().getAdConfigContent() == null
                    || AppAdUtil.getInstance().getAdConfigContent().adConfig == null)) {
                //没有拉到配置时，必须更换或当前没有配置的情况下使用本地默认配置
                AppAdUtil.getInstance().initLocalConfig();
            }
        } else {
            BaseAdConfigContent adConfigContent = JsonUtil.fromJson(responseData, BaseAdConfigContent.class);
            // A body that doesn't parse, or parses without adConfig, falls back in the same way as
            // an empty one.
            if (adConfigContent == null || adConfigContent.adConfig == null) {
                if (mustChangeConfig || (AppAdUtil.getInstance().getAdConfigContent() == null
                        || AppAdUtil.getInstance().getAdConfigContent().adConfig == null)) {
                    AppAdUtil.getInstance().initLocalConfig();
                }
            } else {
                BaseAdConfigContent oldObj = AppAdUtil.getInstance().getAdConfigContent();
                // A valid new config replaces the current one only if forced, or if the current
                // one lacks adConfig or its dataFlow. Flow ad data is then loaded for it.
                // Otherwise the current config stays, though the new body remains saved in
                // preferences.
                if (mustChangeConfig || (oldObj == null || oldObj.adConfig == null || oldObj.adConfig.dataFlow == null)) {
                    AppAdUtil.getInstance().setAdConfigContent(adConfigContent);
                    AppAdUtil.getInstance().loadFlowAdData();
                }
            }
        }
    }
}
