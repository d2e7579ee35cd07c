/*
 * Response model for a game download: a success flag, the download link, the banner image link,
 * and a WaquAdvertisement in childApp.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.lib.data.DataContent;
import com.belvilor.android.vertical_streetdance.ad.model.WaquAdvertisement;

import java.io.Serializable;

public class GameApkContent extends DataContent implements Serializable {

    /**
     * 是否请求成功
     */
    @Expose
    public boolean success;

    /**
     * 游戏下载链接
     */
    @Expose
    public String gameDownload;

    /**
     * 游戏下载广告图链接
     */
    @Expose
    public String gameImg;

    /**
     * Stays null when the response carries no childApp key.
     */
    @Expose
    public WaquAdvertisement childApp;

}
