/*
 * Serializable holder for one dynamic entry, whose @Expose fields Gson reads and writes; it
 * carries an id, creation time, tag, type string and one slot each for live, picture-text and
 * video content.
 */
package com.belvilor.android.vertical_streetdance.dynamic.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.DynamicPic;
import com.belvilor.android.framework.store.model.Live;
import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

public class DynamicInfo implements Serializable {
    public final static String DYNATIC_VIDEO = "trend_video";
    public final static String DYNATIC_PIC = "trend_tuwen";
    /**
     * Fixed ID so instances passed through Intent extras keep deserializing after the class
     * changes.
     */
    private static final long serialVersionUID = -1227939717518142102L;
    @Expose
    public long createTime;
    @Expose
    public String trId;
    @Expose
    public String ctag;
    @Expose
    public String type;
    @Expose
    public Live live;
    @Expose
    public DynamicPic tuwen;
    @Expose
    public Video video;
}
