/*
 * Holds a video list reply. It inherits the needLocate and loadType play-card fields, and adds
 * first and last timestamp strings, the ScanVideo list and related topics.
 */
package com.belvilor.android.vertical_streetdance.content;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class AttendVideoContent extends AbstractPlayCardContent{
    @Expose
    public String firstTimestamp;
    @Expose
    public String lastTimestamp;

    /**
     * The JSON key is data, not videos, so Gson fills this list from the reply's data array.
     */
    @SerializedName("data")
    @Expose
    public ArrayList<ScanVideo> videos;
    @Expose
    public List<Topic> topics;
}
