/*
 * Holds the base ad configuration. Style ids and source tags are kept as constants. AdConfig has
 * one DataSource for each of the pre, pause and flow slots, plus Splash settings. Page sets where
 * feed ads go. adGet is a switch that defaults to true.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;

/**
 * 基础广告配置
 * 
 */
public class BaseAdConfigContent extends DataContent {

    /**
     * These are style ids kept alongside Page.styleId. The values jump from 1 to 4, so 2 and 3
     * have no constant here.
     */
    public static final int AD_LITTLE_STYLE = 0;//小广告
    public static final int AD_BIG_STYLE = 1;//大广告
    public static final int AD_CONTINUE_PLAY_STYLE = 4;//连播卡广告
    public static final int AD_CONTINUE_FALL_STYLE = 5;//蹲坑卡广告

    /**
     * These are source tag strings kept alongside the source field of DataSource and Splash.
     */
    public static final String TYPE_WAQU_SOURCE = "waqu";
    public static final String TYPE_WAQU_VIDEO_AD = "vad";
    public static final String TYPE_GDT_SOURCE = "gdt";
    public static final String TYPE_BAIDU_SOURCE = "baidu";//百度
    public static final String TYPE_WAQU_LIVE_SOURCE = "wqlive";//挖趣直播广告

    @Expose
    public AdConfig adConfig;
    /**
     * This defaults to true through the field initializer, so it stays true when the JSON leaves
     * it out.
     */
    @Expose
    public boolean adGet = true;
    public class DataSource {
        @Expose
        public String id;// 广告id，列表广告使用
        @Expose
        public String source;
        @Expose
        public String appId;

    }

    public class Splash {
        @Expose
        public String id;
        @Expose
        public String adId;
        @Expose
        public String source;
        @Expose
        public String appId;
        @Expose
        public boolean skip;// 是否可跳过
        /**
         * Per the original note, this is in milliseconds, not seconds.
         */
        @Expose
        public int duration;// 广告展示毫秒时间
    }

    /**
     * Page is static, so it can be built without a BaseAdConfigContent instance.
     * AdDataContent.flowPage relies on this type.
     */
    public static class Page {
        @Expose
        public int start;
        @Expose
        public int interval;
        @Expose
        public int styleId;
        @Expose
        public boolean loop;// 是否轮播
    }

    /**
     * Each slot can be null when the JSON leaves that key out, so check it before you read source
     * or appId.
     */
    public static class AdConfig {
        @Expose
        public DataSource dataPre;
        @Expose
        public DataSource dataPause;
        @Expose
        public DataSource dataFlow;
        @Expose
        public Splash splash;
    }

}
