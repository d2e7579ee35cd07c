/*
 * Holds one startup ad record. adid and seq have no @Expose, so a Gson instance that reads only
 * exposed fields leaves them at their defaults.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 开机大图model
 */
public class Ad implements Serializable{
    public String adid;
    @Expose
    public String app;
    @Expose
    public String appName;
    @Expose
    public String apkUrl;
    @Expose
    public String bannerImage;
    @Expose
    public String bannerImageSize;
    private static final long serialVersionUID = -1227939717518142102L;

    public long seq;
}
