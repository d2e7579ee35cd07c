/*
 * Keeps one shared ad state for the app: the parsed ad configuration plus three lists of loaded
 * native ads (feed, pre-play and pause), each with its own rotating show index. The configuration
 * arrives through setAdConfigContent (from LoadAdConfigTask or the bundled asset file), or is
 * parsed lazily from the "ad_controller_response" preference string when the load checks find none
 * in memory. Load methods read the configuration, choose the Baidu or GDT SDK by the configured
 * source, and their asynchronous callbacks replace the matching list. Feed list code then inserts
 * placeholder cards with ct "bdad" at configured start and interval positions, and only does so
 * once the feed ad list is non-empty, so a load has to succeed before insertion has any effect.
 */
package com.belvilor.android.vertical_streetdance.utils;

import android.content.res.AssetManager;
import android.widget.BaseAdapter;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_streetdance.R;
import com.belvilor.android.vertical_streetdance.WaquApplication;
import com.belvilor.android.vertical_streetdance.ad.BaiDuAd;
import com.belvilor.android.vertical_streetdance.ad.GdtAd;
import com.belvilor.android.vertical_streetdance.ad.IBaseAd;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;
import com.belvilor.android.vertical_streetdance.content.BaseAdConfigContent;
import com.belvilor.android.vertical_streetdance.content.CardContent;
import com.belvilor.android.vertical_streetdance.task.LoadAdConfigTask;
import com.belvilor.android.vertical_streetdance.ui.adapters.AbsRecyclerAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppAdUtil {
    /**
     * Number of ads asked for in each GDT native request, passed to loadAD.
     */
    private static final int AD_COUNT = 20;

    /**
     * Callbacks replace these lists whole rather than appending, so each list holds only the
     * latest successful batch.
     */
    private List<IBaseAd> mAdList = new ArrayList<>();
    private List<IBaseAd> mAdPreList = new ArrayList<>();
    private List<IBaseAd> mAdPauseList = new ArrayList<>();
    /**
     * Rotating positions into the three lists; the setters wrap a value back to 0 once it reaches
     * the list size.
     */
    private int mAdShowIndex;
    private int mPreAdShowIndex;
    private int mPauseAdShowIndex;
    private BaseAdConfigContent mAdConfigContent;

    /**
     * Times of the last pre-play and feed load requests, taken when the request starts rather than
     * when ads arrive; checkAdValid compares them against a 40 minute window.
     */
    private long preLoadTime;
    private long flowLoadTime;


    private static AppAdUtil singleton;

    /**
     * Lazy singleton creation is synchronized, but the other members are not, so callbacks and
     * callers share the fields without locking.
     */
    public synchronized static AppAdUtil getInstance() {
        if (singleton == null) {
            singleton = new AppAdUtil();
        }
        return singleton;
    }

    /**
     * 获取ad配置文件
     */
    public void initConfig(boolean changeConfig) {
        // Nothing is requested while Config.AD_OPENED is false; the flag is only handed on to the
        // task.
        if (Config.AD_OPENED) {
            LoadAdConfigTask loadBaiduConfigTask = new LoadAdConfigTask(changeConfig);
            loadBaiduConfigTask.start();
        }
    }

    /**
     * 读取本地配置文件
     */
    public void initLocalConfig() {
        // Any failure here is logged and swallowed, leaving the current configuration as it was.
        try {
            AssetManager am = Application.getInstance().getAssets();
            setAdContent(am);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 设置ad配置文件并加载广告数据（从assets中读取）
     *
     * @param am AssetManager
     */
    private void setAdContent(AssetManager am) {
        // Reads the bundled "waqu_adconfig" asset, parses it as JSON and then starts the feed and
        // pre-play loads.
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;

        try {
            BaseAdConfigContent adConfigContent;
            fIn = am.open("waqu_adconfig");
            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);
            StringBuilder returnString = new StringBuilder();
            String line;
            // Lines are joined without separators, which JSON parsing tolerates because newlines
            // between tokens are only whitespace.
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }

            if (StringUtil.isNotNull(returnString.toString())) {
                adConfigContent = JsonUtil.fromJson(returnString.toString(), BaseAdConfigContent.class);
                if (adConfigContent != null) {
                    setAdConfigContent(adConfigContent);
                }
            }
            // Runs even when the asset was empty or unparsable; the load checks then fall back to
            // the preference string or do nothing.
            loadFlowAdData();

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Close failures are swallowed so that one failing stream does not stop the method.
            try {
                if (isr != null)
                    isr.close();
                if (fIn != null)
                    fIn.close();
                if (input != null)
                    input.close();
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
    }

    /**
     * 设置AdConfigContent
     */
    public void setAdConfigContent(BaseAdConfigContent content) {
        mAdConfigContent = content;
    }

    /**
     * 获取设置好的AdConfigContent
     *
     * @return return mAdConfigContent
     */
    public BaseAdConfigContent getAdConfigContent() {
        return mAdConfigContent;
    }


    //广告的app_id
    public void setBaiduAppSid() {
        // Chooses the Baidu app id by priority: splash, then feed, then pre-play, each used only
        // when its source is "baidu" and its appId is non-empty. For example, a gdt splash with a
        // baidu feed that has an appId uses the feed appId; if no slot qualifies, the bundled
        // baidu_ad_appkey resource is used.
        if (mAdConfigContent != null && mAdConfigContent.adConfig != null) {
            if (mAdConfigContent.adConfig.splash != null && "baidu".equals(mAdConfigContent.adConfig.splash.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.splash.appId)) {
                AdView.setAppSid(WaquApplication.getInstance(), mAdConfigContent.adConfig.splash.appId);
                return;
            } else if (mAdConfigContent.adConfig.dataFlow != null && "baidu".equals(mAdConfigContent.adConfig.dataFlow.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId)) {
                AdView.setAppSid(WaquApplication.getInstance(), mAdConfigContent.adConfig.dataFlow.appId);
                return;
            } else if (mAdConfigContent.adConfig.dataPre != null && "baidu".equals(mAdConfigContent.adConfig.dataPre.source) && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)) {
                AdView.setAppSid(WaquApplication.getInstance(), mAdConfigContent.adConfig.dataPre.appId);
                return;
            } else {
                AdView.setAppSid(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.baidu_ad_appkey));
            }
        } else {
            AdView.setAppSid(WaquApplication.getInstance(), WaquApplication.getInstance().getString(R.string.baidu_ad_appkey));
        }
    }

    /**
     * 获取baidu ad列表
     */
    public List<IBaseAd> getBaiduAdList() {
        // Never returns null: a null list (possible through setBaiduAdList) is replaced by an
        // empty one.
        if (mAdList == null) {
            mAdList = new ArrayList<>();
        }
        return mAdList;
    }

    /**
     * 设置baidu ad列表
     */
    public void setBaiduAdList(List<IBaseAd> adList) {
        // Stores the given reference as is, with no empty check and no reset of mAdShowIndex.
        mAdList = adList;
    }

    /**
     * 设置baidu pre ad列表
     */
    public void setBaiduPreAds(List<IBaseAd> preAdList) {
        // A null or empty list is ignored so the previous pre-play ads stay available; the
        // pre-play index is not reset here, unlike in setPauseAds.
        if (!CommonUtil.isEmpty(preAdList)) {
            mAdPreList = preAdList;
        }
    }

    /**
     * 获取baidu pre ad列表
     */
    public List<IBaseAd> getAdPreAdList() {
        if (mAdPreList == null) {
            mAdPreList = new ArrayList<>();
        }
        return mAdPreList;
    }

    /**
     * 获取baidu ad显示位置
     */
    public int getAdShowIndex() {
        return mAdShowIndex;
    }

    /**
     * 设置baidu ad显示位置
     */
    public void setAdShowIndex(int index) {
        // Wraps to the start: with 5 feed ads, index 5 becomes 0 and index 3 stays 3; values below
        // the size, negative ones included, are stored unchanged.
        mAdShowIndex = index >= mAdList.size() ? 0 : index;
    }

    /**
     * 获取baidu pre ad显示位置
     */
    public int getPreAdShowIndex() {
        return mPreAdShowIndex;
    }

    /**
     * 设置baidu pre ad显示位置
     */
    public void setPreAdShowIndex(int index) {
        mPreAdShowIndex = index >= mAdPreList.size() ? 0 : index;
    }

    /**
     * 获取信息流 ad id
     */
    public String getFlowAdId() {
        // Returns dataFlow.id without an empty check, so it may be null, whereas getPreAdId and
        // getPauseAdId give "" for a null or empty id.
        return (mAdConfigContent != null && mAdConfigContent.adConfig != null
                && mAdConfigContent.adConfig.dataFlow != null) ? mAdConfigContent.adConfig.dataFlow.id : "";
    }

    /**
     * 获取pre ad id
     */
    public String getPreAdId() {
        return (mAdConfigContent != null && mAdConfigContent.adConfig != null
                && mAdConfigContent.adConfig.dataPre != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPre.id)) ? mAdConfigContent.adConfig.dataPre.id : "";
    }

    public String getGdtFlowAppId() {
        // Uses the configured feed appId when non-empty and otherwise falls back to the bundled
        // gdt_ad_appkey resource.
        return (mAdConfigContent != null && mAdConfigContent.adConfig != null
                && mAdConfigContent.adConfig.dataFlow != null) && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.appId) ? mAdConfigContent.adConfig.dataFlow.appId : WaquApplication.getInstance().getString(R.string.gdt_ad_appkey);
    }

    public String getGdtPreAppId() {
        return (mAdConfigContent != null && mAdConfigContent.adConfig != null
                && mAdConfigContent.adConfig.dataPre != null && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.appId)) ? mAdConfigContent.adConfig.dataPre.appId : WaquApplication.getInstance().getString(R.string.gdt_ad_appkey);
    }

    /**
     * 获取baidu pause ad显示位置
     */
    public int getPauseAdShowIndex() {
        return mPauseAdShowIndex;
    }

    /**
     * 设置baidu pause ad显示位置
     */
    public void setPauseAdShowIndex(int index) {
        // Same wrap rule as setAdShowIndex, applied to the pause list size.
        mPauseAdShowIndex = index >= mAdPauseList.size() ? 0 : index;
    }

    /**
     * 设置baidu pause ad列表
     */
    public void setPauseAds(List<IBaseAd> pauseAdList) {
        // Unlike the pre-play setter, a new non-empty batch restarts the pause rotation at 0.
        if (!CommonUtil.isEmpty(pauseAdList)) {
            mPauseAdShowIndex = 0;
            mAdPauseList = pauseAdList;
        }
    }

    /**
     * 获取baidu pause ad列表
     */
    public List<IBaseAd> getPauseAdList() {
        if (mAdPauseList == null) {
            mAdPauseList = new ArrayList<>();
        }
        return mAdPauseList;
    }

    /**
     * 获取baidu pause ad id
     */
    public String getPauseAdId() {
        return (mAdConfigContent != null && mAdConfigContent.adConfig != null
                && mAdConfigContent.adConfig.dataPause != null && !StringUtil.isNull(mAdConfigContent.adConfig.dataPause.id)) ? mAdConfigContent.adConfig.dataPause.id : "";
    }

    /**
     * 清除配置文件信息
     */
    public void clearAd() {
        // Clears the lists in place, so any caller holding a list from a getter sees it emptied;
        // the load timestamps are kept.
        mAdList.clear();
        mAdPreList.clear();
        mAdPauseList.clear();
        mAdShowIndex = 0;
        mPreAdShowIndex = 0;
        mPauseAdShowIndex = 0;
        mAdConfigContent = null;
    }

    /**
     * 判断是否启动界面显示广告（全屏）
     */
    public boolean isSplashAdEnable() {
        // Shows the splash unless a configuration exists that has adConfig but no splash entry.
        // With no configuration and no stored response, or a response that does not parse, the
        // result is true; a parsed response is cached for later calls.
        String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
        BaseAdConfigContent configContent = getAdConfigContent();
        if (configContent != null || !StringUtil.isNull(adResponse)) {
            if (configContent != null) {
                return configContent.adConfig == null || configContent.adConfig.splash != null;
            } else {
                if (!StringUtil.isNull(adResponse)) {
                    configContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
                }
                if (configContent != null) {
                    setAdConfigContent(configContent);
                    return configContent.adConfig == null || configContent.adConfig.splash != null;
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 判断是否是自己的启动界面
     * @return true: 是自己的
     */
    public boolean isWaquSplashAd() {
        BaseAdConfigContent configContent = getAdConfigContent();
        // True only when a splash entry exists and its source is exactly "waqu"; any missing level
        // gives false.
        return configContent != null && configContent.adConfig != null && configContent.adConfig.splash != null ? "waqu".equals(configContent.adConfig.splash.source) : false;
    }

    public BaseAdConfigContent.Splash getAdSplash() {
        BaseAdConfigContent configContent = getAdConfigContent();
        if (configContent != null && configContent.adConfig != null && configContent.adConfig.splash != null) {
            return configContent.adConfig.splash;
        }
        return null;
    }

    /**
     * 获取启动广告id
     */
    public String getSplashAdId() {
        // Starts from the bundled Baidu splash key. A configuration whose adConfig lacks splash
        // gives "", a splash with a non-empty adId gives that id, and a missing configuration or
        // adConfig keeps the bundled key.
        BaseAdConfigContent configContent = getAdConfigContent();
        String adKey = WaquApplication.getInstance().getString(R.string.baidu_splash_ad_key);
        if (configContent != null && configContent.adConfig != null) {
            if (configContent.adConfig.splash == null) {
                adKey = "";
            } else if (!StringUtil.isNull(configContent.adConfig.splash.adId)) {
                adKey = configContent.adConfig.splash.adId;
            }
        }
        return adKey;
    }

    /**
     * 是否跳过splash
     */
    public boolean isSplashKiped() {
        BaseAdConfigContent configContent = getAdConfigContent();
        // False whenever any level of the splash configuration is missing.
        return (configContent != null && configContent.adConfig != null && configContent.adConfig.splash != null) ?
                configContent.adConfig.splash.skip : false;
    }


    public int getSkipTime() {
        BaseAdConfigContent configContent = getAdConfigContent();
        // Falls back to 5 when there is no splash entry; the configured duration is returned
        // without a range check.
        return (configContent != null && configContent.adConfig != null
                && configContent.adConfig.splash != null) ? configContent.adConfig.splash.duration : 5;
    }

    /**
     * 判断是否可以加载信息流广告：配置不为空且dataFlow的id不为空则为true，否则为false
     */
    private boolean isEnableLoadInfoAd() {
        // Besides answering, this may parse the stored preference response into mAdConfigContent,
        // so it also fills the configuration as a side effect. It returns true only when dataFlow
        // has a non-empty id; a configuration already in memory is never replaced by the stored
        // one.
        String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
        if (mAdConfigContent != null || !StringUtil.isNull(adResponse)) {
            if (mAdConfigContent != null) {
                if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null
                        && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)) {
                    return true;
                }
            } else {
                if (!StringUtil.isNull(adResponse)) {
                    mAdConfigContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
                }
                if (mAdConfigContent != null) {
                    setAdConfigContent(mAdConfigContent);
                    if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataFlow != null
                            && StringUtil.isNotNull(mAdConfigContent.adConfig.dataFlow.id)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Same lookup and lazy caching as isEnableLoadInfoAd, but checks dataPre.id.
     */
    private boolean isEnableLoadPreAd() {
        String adResponse = PrefsUtil.getCommonStringPrefs("ad_controller_response", "");
        if (mAdConfigContent != null || !StringUtil.isNull(adResponse)) {
            if (mAdConfigContent != null) {
                if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null
                        && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)) {
                    return true;
                }
            } else {
                if (!StringUtil.isNull(adResponse)) {
                    mAdConfigContent = JsonUtil.fromJson(adResponse, BaseAdConfigContent.class);
                }
                if (mAdConfigContent != null) {
                    setAdConfigContent(mAdConfigContent);
                    if (mAdConfigContent.adConfig != null && mAdConfigContent.adConfig.dataPre != null
                            && StringUtil.isNotNull(mAdConfigContent.adConfig.dataPre.id)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public void checkAdValid(String refer) {
        // 2400000 ms is 40 minutes; a timestamp still at 0 (never requested) always counts as
        // expired, so the first call loads both slots.
        if (System.currentTimeMillis() - flowLoadTime > 2400000L) {
            loadAdData(refer);
        }
        if (System.currentTimeMillis() - preLoadTime > 2400000L) {
            loadPreAdData(refer);
        }
    }

    /**
     * 加载baidu ADList
     */
    public void reLoadAdData(String refer) {
        // Reloads the feed when it has no ads or when the configuration's adGet flag asks for a
        // fresh fetch each time; pre-play ads reload only for refer "pplays".
        if (CommonUtil.isEmpty(mAdList) || (mAdConfigContent != null && mAdConfigContent.adGet)) {
            loadAdData(refer);
        }

        if ("pplays".equals(refer)) {
            loadPreAdData(refer);
        }

    }

    /**
     * 加载AdLIST
     */
    public void loadFlowAdData() {
        // Startup load of the feed and pre-play slots, tagged with refer "pinit" for analytics.
        loadAdData("pinit");
        loadPreAdData("pinit");
    }

    /**
     * 加载信息流ADList
     */
    private void loadAdData(String refer) {
        // Once the check passes, mAdConfigContent and its adConfig are non-null, so the
        // dereference below is sound; a source other than "gdt" or "baidu" issues no request and
        // leaves flowLoadTime unchanged.
        if (isEnableLoadInfoAd()) {
            BaseAdConfigContent.DataSource dataFlow = mAdConfigContent.adConfig.dataFlow;
            if (dataFlow != null) {
                if ("gdt".equals(dataFlow.source)) {
                    flowLoadTime = System.currentTimeMillis();
                    loadGdtFlowAd(refer, false);
                } else if ("baidu".equals(dataFlow.source)) {
                    flowLoadTime = System.currentTimeMillis();
                    loadBaiDuFlowAd(refer, false);
                }
            }
        }
    }

    private void loadPreAdData(String refer) {
        // Mirror of loadAdData for the pre-play slot, stamping preLoadTime instead.
        if (isEnableLoadPreAd()) {
            BaseAdConfigContent.DataSource dataPre = mAdConfigContent.adConfig.dataPre;
            if (dataPre != null) {
                if ("gdt".equals(dataPre.source)) {
                    preLoadTime = System.currentTimeMillis();
                    loadGdtFlowAd(refer, true);
                } else if ("baidu".equals(dataPre.source)) {
                    preLoadTime = System.currentTimeMillis();
                    loadBaiDuFlowAd(refer, true);
                }
            }
        }
    }

    /**
     * 加载baidu信息流数据
     */
    public void loadBaiDuFlowAd(String refer, final boolean isPreAd) {
        // Picks the pre-play or feed id, logs an "adreq" event and sends an asynchronous Baidu
        // native request; an empty id sends nothing. Results land later in the callback, which
        // swaps the whole target list.
        final String adId;
        if (isPreAd) {
            adId = getPreAdId();
        } else {
            adId = getFlowAdId();
        }
        if (!StringUtil.isNull(adId)) {
            // The refer tag gets a "_bdad" suffix so Baidu requests can be told apart in
            // analytics.
            Analytics.getInstance().event("adreq", "adid:" + adId, "refer:" + refer + "_bdad");

            // The callback reads adId through this final copy.
            final String adIdForLog = adId;
            BaiduNative baiduAd = new BaiduNative(WaquApplication.getInstance(),
                    adId,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            // A failure only logs, so the previous ads in the target list stay in
                            // use.
                            LogUtil.d("---ad error " + errorCode);
                        }

                        @Override
                        public void onNativeLoad(List<NativeResponse> responses) {
                            // Only a non-empty response replaces the list; an empty response keeps
                            // the old ads but is still reported below with num:0.
                            if (responses.size() > 0) {
                                LogUtil.d("---ad size = " + responses.size());
                                List<IBaseAd> baseAds = new ArrayList<>();
                                for (NativeResponse response : responses) {
                                    // Each SDK response is wrapped in BaiDuAd so display code can
                                    // treat Baidu and GDT ads through IBaseAd.
                                    IBaseAd bdAd = new BaiDuAd(response);
                                    baseAds.add(bdAd);
                                }

                                if (isPreAd) {
                                    setBaiduPreAds(baseAds);//保存广告实体类到对象中
                                } else {
                                    setBaiduAdList(baseAds);//保存广告实体类到对象中
                                }

                            }

                            // Reported on every load callback, successful or empty, with the count
                            // of ads returned.
                            Analytics.getInstance().event("adget",
                                    "adid:" + adIdForLog,
                                    "num:" + (CommonUtil.isEmpty(responses) ? 0 : responses.size()),
                                    "refer:" + refer + "_bdad");

                        }
                    });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(2)
                    .build();
            baiduAd.makeRequest(requestParameters);
        }
    }

    /**
     * GDT counterpart of loadBaiDuFlowAd: it also needs an app id, taken from config or the
     * bundled GDT key, and asks for AD_COUNT ads at once.
     */
    private void loadGdtFlowAd(String refer, final boolean isPreAd) {
        String fId;
        String appId;

        if (isPreAd) {
            fId = getPreAdId();
            appId = getGdtPreAppId();
        } else {
            fId = getFlowAdId();
            appId = getGdtFlowAppId();
        }

        LogUtil.d("------appId = " + appId + ", fId = " + fId + ",pkg = " + WaquApplication.getInstance().getPackageName());

        if (!StringUtil.isNull(fId)) {
            // The request event here carries the bare refer, while the "adget" event below appends
            // "_bdad".
            Analytics.getInstance().event("adreq", "adid:" + fId, "refer:" + refer);

            final String adIdForLog = fId;
            NativeAD nativeAD = new NativeAD(WaquApplication.getInstance(), appId, fId, new NativeAD.NativeAdListener() {
                @Override
                public void onNoAD(int adError) {
                    LogUtil.d("-----gdt noAd = " + adError);
                }

                @Override
                public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
                    // As with Baidu, an empty batch leaves the current list untouched.
                    if (nativeADDataRefs.size() > 0) {
                        LogUtil.d("---ad size = " + nativeADDataRefs.size());
                        List<IBaseAd> baseAds = new ArrayList<>();
                        for (NativeADDataRef response : nativeADDataRefs) {
                            // Each GDT ad is wrapped in GdtAd behind the shared IBaseAd type, so
                            // the same list setters serve both SDKs.
                            IBaseAd bdAd = new GdtAd(response);
                            baseAds.add(bdAd);
                        }

                        if (isPreAd) {
                            setBaiduPreAds(baseAds);//保存广告实体类到对象中
                        } else {
                            setBaiduAdList(baseAds);//保存广告实体类到对象中
                        }

                    }

                    Analytics.getInstance().event("adget",
                            "adid:" + adIdForLog,
                            "num:" + (CommonUtil.isEmpty(nativeADDataRefs) ? 0 : nativeADDataRefs.size()),
                            "refer:" + refer + "_bdad");
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                }

                @Override
                public void onADError(NativeADDataRef nativeADDataRef, int i) {
                    // Errors on a single ad are only logged; the list is not changed.
                    LogUtil.d("-----gdt error = " + i);
                }
            });
            nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            // Starts the asynchronous load; onADLoaded or onNoAD reports the result.
            nativeAD.loadAD(AD_COUNT);
        }
    }

    /**
     * 加载baidu 暂停广告数据
     */
    public void loadPauseAdData() {
        // Pause ads always come from Baidu whatever the configured source, and are always tagged
        // refer "pplays"; a missing pause id sends no request.
        final String adId = getPauseAdId();
        if (!StringUtil.isNull(adId)) {
            Analytics.getInstance().event("adreq", "adid:" + adId, "refer:pplays");

            BaiduNative baiduAd = new BaiduNative(WaquApplication.getInstance(),
                    adId,
                    new BaiduNative.BaiduNativeNetworkListener() {

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            LogUtil.d("---ad pause error " + errorCode);
                        }

                        @Override
                        public void onNativeLoad(List<NativeResponse> responses) {
                            if (responses.size() > 0) {
                                LogUtil.d("---ad pause size = " + responses.size());
                                List<IBaseAd> baseAds = new ArrayList<>();
                                for (NativeResponse response : responses) {
                                    IBaseAd bdAd = new BaiDuAd(response);
                                    baseAds.add(bdAd);
                                }
                                // Through setPauseAds this also resets the pause index to 0.
                                setPauseAds(baseAds);//保存广告实体类到对象中
                            }

                            // Unlike the feed events, this one carries no refer field.
                            Analytics.getInstance().event("adget",
                                    "adid:" + adId,
                                    "num:" + (CommonUtil.isEmpty(responses) ? 0 : responses.size()));
                        }
                    });
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(2)
                    .build();
            baiduAd.makeRequest(requestParameters);
        }
    }

    /**
     * 获取插入广告卡片列表（原列表为空时插入一张广告卡片，广告信息暂时为空）
     *
     * @param dataList         原dataList
     * @param isFirstLoad      是否是首次加载
     * @param adapter          适配器
     * @param currentAdCount   原始广告的数量
     * @param page             广告位置配置
     * @return 带广告返回后的list
     */
    public List getIncludeAdCardEmptyData(List<CardContent.Card> dataList, boolean isFirstLoad, BaseAdapter adapter, int currentAdCount, BaseAdConfigContent.Page page) {
        // Returns the input unchanged unless page is set, feed ads are loaded, start is at least
        // 0, interval is positive, and either page.loop is true or this is the first load.
        if (page == null || CommonUtil.isEmpty(mAdList) || !(page.start >= 0 && page.interval > 0) || (!page.loop && !isFirstLoad)) {
            return dataList;
        }

        if (dataList == null) {
            dataList = new ArrayList<>();
        }

        // Only an empty list gets a card: one placeholder with ct "bdad" and the page's styleId,
        // holding no ad data itself, so an empty page can still show an ad slot. A non-empty list
        // comes back unchanged.
        if (dataList.size() == 0) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "bdad";
            card.ad_type = page.styleId;
            dataList.add(card);
        }

        return dataList;
    }

    /**
     * 获取按间隔插入广告卡片的列表
     */
    public List getIncludeAdCardData(List<CardContent.Card> dataList, boolean isFirstLoad, BaseAdapter adapter, int currentAdCount, int preIndex, BaseAdConfigContent.Page page) {
        // Same guards as getIncludeAdCardEmptyData plus a non-empty dataList; when they fail, the
        // caller's list is returned itself rather than a copy.
        if (CommonUtil.isEmpty(dataList) || page == null || CommonUtil.isEmpty(mAdList) || !(page.start >= 0 && page.interval > 0) || (!page.loop && !isFirstLoad)) {
            return dataList;
        }

        // Cards are inserted into a copy, so the caller's list is never modified.
        List<Object> list = new ArrayList<>();
        list.addAll(dataList);

        int index = page.start;

        // On a first load that follows earlier pages, the first slot moves past them: start 2,
        // interval 4 and preIndex 1 give index 2 + 4*1 + 1 = 7.
        if (isFirstLoad && preIndex > 0 && page.interval > 0) {
            index += page.interval * preIndex + 1;
        }

        if (!isFirstLoad && adapter != null) {
            if (adapter.getCount() > currentAdCount && page.interval > 0) {//原始数据有上一页，带上广告后记录前一页的索引
                // Counts original cards already shown after start, modulo interval, to continue
                // the spacing across pages. Example: adapter count 23, 3 ads, start 2, interval 5
                // gives (23 - 3 - 2) % 5 = 3, so the next ad goes at 5 - 3 = 2 in this page; a
                // remainder of 0 puts it at index 0.
                int layerCount = (adapter.getCount() - currentAdCount - page.start) % page.interval;
                if (layerCount == 0 || (page.interval - layerCount < 0)) {
                    index = 0;
                } else {
                    index = page.interval - layerCount;
                }
            }
        }

        // Stepping by interval + 1 accounts for the card just inserted, so exactly interval
        // original cards separate ads. Example: start 2, interval 3, 8 cards: ads go in at 2 and
        // then 6, and the loop stops at 10 because the list now has 10 items, so no ad is appended
        // at the end.
        for (; index < list.size(); index += page.interval + 1) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "bdad";
            card.ad_type = page.styleId;
            list.add(index, card);
        }

        return list;
    }

    /**
     * 获取按间隔插入广告卡片的列表
     *
     * @param dataList         原dataList
     * @param isFirstLoad      是否是首次加载
     * @param adapter          适配器，用来记录前面原始数据加载多少
     * @param currentAdCount   原始广告的数量
     * @param page             广告位置配置
     * @return 带广告返回后的list
     */
    public List<CardContent.Card> getIncludeAdCardData(List<CardContent.Card> dataList, boolean isFirstLoad, BaseAdapter adapter, int currentAdCount, BaseAdConfigContent.Page page) {
        // Same insertion as the preIndex overload except that a first load always starts at
        // page.start; the result stays typed as a card list.
        if (CommonUtil.isEmpty(dataList) || page == null || CommonUtil.isEmpty(mAdList) || !(page.start >= 0 && page.interval > 0) || (!page.loop && !isFirstLoad)) {
            return dataList;
        }

        List<CardContent.Card> list = new ArrayList<>();
        list.addAll(dataList);

        int index = page.start;

        if (!isFirstLoad && adapter != null) {
            if (adapter.getCount() > currentAdCount && page.interval > 0) {//原始数据有上一页，带上广告后记录前一页的索引
                // Same page-continuation formula as above: with adapter count 13, 1 ad, start 0
                // and interval 4 the remainder is 0, so this page starts with an ad at index 0.
                int layerCount = (adapter.getCount() - currentAdCount - page.start) % page.interval;
                if (layerCount == 0 || (page.interval - layerCount < 0)) {
                    index = 0;
                } else {
                    index = page.interval - layerCount;
                }
            }
        }

        // Each insertion shifts later cards right by one, which the extra step in the increment
        // absorbs.
        for (; index < list.size(); index += page.interval + 1) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "bdad";
            card.ad_type = page.styleId;
            list.add(index, card);
        }

        return list;
    }

    /**
     * 获取按间隔插入广告卡片的列表
     *
     * @param dataList         原dataList
     * @param isFirstLoad      是否是首次加载
     * @param adapter          适配器，用来记录前面原始数据加载多少
     * @param currentAdCount   原始广告的数量
     * @param page             广告位置配置
     * @return 带广告返回后的list
     */
    public List<CardContent.Card> getLBIncludeAdCardData(List<CardContent.Card> dataList, boolean isFirstLoad, AbsRecyclerAdapter adapter, int currentAdCount, BaseAdConfigContent.Page page) {
        // RecyclerView version of the same insertion, reading the shown count from getItemCount
        // instead of getCount.
        if (CommonUtil.isEmpty(dataList) || page == null || CommonUtil.isEmpty(mAdList) || !(page.start >= 0 && page.interval > 0) || (!page.loop && !isFirstLoad)) {
            return dataList;
        }

        List<CardContent.Card> list = new ArrayList<>();
        list.addAll(dataList);

        int index = page.start;

        if (!isFirstLoad && adapter != null) {
            if (adapter.getItemCount() > currentAdCount && page.interval > 0) {//原始数据有上一页，带上广告后记录前一页的索引
                // Example: item count 10, no ads, start 1, interval 4 gives (10 - 0 - 1) % 4 = 1,
                // so the first ad in this page lands at 4 - 1 = 3.
                int layerCount = (adapter.getItemCount() - currentAdCount - page.start) % page.interval;
                if (layerCount == 0 || (page.interval - layerCount < 0)) {
                    index = 0;
                } else {
                    index = page.interval - layerCount;
                }
            }
        }

        for (; index < list.size(); index += page.interval + 1) {
            CardContent.Card card = new CardContent.Card();
            card.ct = "bdad";
            card.ad_type = page.styleId;
            list.add(index, card);
        }

        return list;
    }


    /**
     * 过滤广告标题
     */
    public String getAdTitle(String title) {
        // Null or empty titles become "", as does any failure during replacement.
        if (StringUtil.isNull(title)) {
            return "";
        }
        try {
            // Matches the single characters ; , # ! ~ : and |; each becomes an underscore after
            // trimming, so " a;b|c " yields "a_b_c".
            String regEx = "[\\;\\,\\#\\!\\~\\:\\|]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(title.trim());
            // In replaceAll the backslash escapes the underscore, so the inserted text is a plain
            // "_".
            return m.replaceAll("\\_");// 将分隔符号替换为下划线
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return "";
    }

    /**
     * 获取创建Advertisement实数据
     */
    public static WaquAdvertisement getAdavertContent(String jsonContent) {
        // Static and free of singleton state: it only parses the given JSON into a
        // WaquAdvertisement.
        return JsonUtil.fromJson(jsonContent, WaquAdvertisement.class);
    }
}
