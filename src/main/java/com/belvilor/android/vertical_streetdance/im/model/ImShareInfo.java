/*
 * Serializable share payload whose six fields are all marked with Gson's @Expose. The SHARE_TYPE_*
 * constants name topic, video and playlist shares, but type is a plain String, so nothing here
 * limits it to them. The five-argument constructor sets every field except webUrl, which stays
 * null; the no-argument constructor leaves all fields null.
 */
package com.belvilor.android.vertical_streetdance.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ImShareInfo implements Serializable {

    private static final long serialVersionUID = -1227939717518142102L;

    public static final String SHARE_TYPE_TOPIC = "topic";
    public static final String SHARE_TYPE_VIDEO = "video";
    public static final String SHARE_TYPE_PLAYLIST = "playlist";

    @Expose
    public String title;
    @Expose
    public String desc;
    @Expose
    public String pic;
    @Expose
    public String type;
    @Expose
    public String webUrl;
    @Expose
    public String content;

    public ImShareInfo(){
    }

    public ImShareInfo(String title, String desc, String pic, String type, String content) {
        super();
        this.title = title;
        this.desc = desc;
        this.pic = pic;
        this.type = type;
        this.content = content;
    }
}
