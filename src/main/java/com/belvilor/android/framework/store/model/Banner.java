/*
 * Holds one banner entry that Gson fills. The type field says which payload is meant: the video
 * field, the qudian field or the adUrl.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 深度好文 视频model
 */
public class Banner implements Serializable {

    /**
     * Constants to compare against the type field. Which of video, qudian or adUrl gets filled
     * depends on the server data, not on this class.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_QUDIAN = "qudian";
    public static final String TYPE_AD = "ad";

    @Expose
    public String id;
    @Expose
    public String qdid;
    @Expose
    public String showTitle;
    @Expose
    public Video video;
    @Expose
    public Snap qudian;
    @Expose
    public String picUrl;
    /**
     * 判读摇一摇是否失效,0.0425方形,0.5333深度好文,2,3分享页自定义banner
     */
    @Expose
    public float heightRatio;
    @Expose
    public String type;
    @Expose
    public String desc;
    @Expose
    public String adUrl;
    /**
     * 分享使用 qdid_sharePlt,微博分享(Constants.WA_SHARE_TO_SINA);vid的区分
     */
    @Expose
    public String ctag;
    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * Delegates to Object, so the hash is identity-based. Two banners with the same id hash
     * differently, which matches equals, since equals is not overridden either.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
