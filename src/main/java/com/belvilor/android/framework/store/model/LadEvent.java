/*
 * One ad exposure event, stored until it is sent. The id is built from three strings so that the
 * same ad at the same place maps to one row.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 广告曝光 Event model.
 */
public class LadEvent implements Serializable {

    public String id;
    public String adid;
    /**
     * refer names the page where the ad was shown and is also part of the id.
     */
    public String refer;
    public long rseq;//标识某一个搜索session
    public int position;
    /**
     * Starts at 0 after either constructor.
     */
    public int isSend;
    public String type;
    public String title;
    public String otherinfo;

    public LadEvent() {
    }

    /**
     * The id joins the three strings with no separator.
     */
    public LadEvent(String hashCode, String adid, String refer, long rseq) {
        // For example, "a1", "9" and "home" give "a19home"; Java string concatenation turns a null
        // argument into "null" inside the id.
        this.id = hashCode + adid + refer;
        this.adid = adid;
        this.refer = refer;
        this.rseq = rseq;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
