/*
 * A plain data holder for one advertisement, with download, display and ordering fields all set at
 * once by the full constructor. It implements Serializable and has no no-arg constructor, so every
 * instance is built with all 21 values given explicitly.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 广告 model, one row of ad_table.
 */
public class Advertisement implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while it stays unchanged; the
     * same value can be reused by other classes, because it only has to match within one class.
     */
    private static final long serialVersionUID = -1227939717518142102L;

    public String adid;
    public int pos;
    public int of;
    public float ratio;
    public String download_url;
    public String download_appname;
    public String download_pkgname;
    public String openUrl;
    public String ad_type;
    public int duration;
    public String image;
    public String video;
    public String desc;
    public String download_desc;
    public String close_desc;
    public String confirm_icon;
    public String confirm_bg;
    public String ad_data_type;
    public long seq;
    public long updateTime;
    public String bannerUrl;

    /**
     * Assigns all 21 fields in declaration order; callers must keep this order, because
     * neighbouring parameters share types (runs of Strings, pos and of, seq and updateTime), and a
     * swap would still compile.
     */
    public Advertisement(String adid, int pos, int of, float ratio, String download_url,
                         String download_appname, String download_pkgname, String openUrl,
                         String ad_type, int duration, String image, String video, String desc,
                         String download_desc, String close_desc, String confirm_icon,
                         String confirm_bg, String ad_data_type, long seq, long updateTime,
                         String bannerUrl) {
        this.adid = adid;
        this.pos = pos;
        this.of = of;
        this.ratio = ratio;
        this.download_url = download_url;
        this.download_appname = download_appname;
        this.download_pkgname = download_pkgname;
        this.openUrl = openUrl;
        this.ad_type = ad_type;
        this.duration = duration;
        this.image = image;
        this.video = video;
        this.desc = desc;
        this.download_desc = download_desc;
        this.close_desc = close_desc;
        this.confirm_icon = confirm_icon;
        this.confirm_bg = confirm_bg;
        this.ad_data_type = ad_data_type;
        this.seq = seq;
        this.updateTime = updateTime;
        this.bannerUrl = bannerUrl;
    }
}
