/*
 * Holds two WaquPreAd slots, pre and small, a disPauseAd switch and success, and declares string
 * type tags and integer skip codes.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.ad.model.WaquPreAd;

/**
 * 直播后链显示信息
 */
public class PreLiveVideoContent extends DataContent {

    /**
     * Type tags are strings, so match them with equals.
     */
    public static final String TYPE_WAQU_ADVERT = "waqu_ad";//挖趣广告
    public static final String TYPE_WAQU_LIVE = "waqu_live";//挖趣直播
    public static final String TYPE_WAQU_LIVE_SMALL = "live_small";//挖趣商业号直播
    public static final String TYPE_WAQU_SMALL_WINDOW = "small_window";//小窗口广告
    public static final String TYPE_WAQU_SNAP = "small_snap";//闪屏广告
    public static final String TYPE_WAQU_FORCE = "force";//强制播放广告
    public static final String TYPE_THIRD = "third";//第三方广告

    @Expose
    public WaquPreAd pre;

    @Expose
    public WaquPreAd small;

    @Expose
    public boolean disPauseAd;

    @Expose
    public boolean success;

    /**
     * Skip codes run from 0 to 3 and are all distinct, so a received int matches at most one of
     * them.
     */
    public static final int CAN_NOT_SKIP = 0;
    public static final int CAN_SKIP = 1;
    public static final int LOGIN_SKIP = 2;
    public static final int DOWNLOAD_OPEN_APP_SKIP = 3;

}
