/*
 * Records one live-list event keyed by stream id, source page and a caller-supplied number. A
 * second constructor restores a record from stored values.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 直播列表 Event model.
 */
public class LPLiveEvent implements Serializable {

    public String id;
    public String refer;
    public String lsid;
    public String uid;
    public int liveStatus;
    public int isSend;
    public long rseq;//标识某一个搜索session
    public int position;
    public String ctag;
    public String otherInfo;


    /**
     * id is lsid, then refer, then the number. For example, "L1", "feed" and 42 give "L1feed42".
     * Because there are no separators, different triples can produce the same id, such as "L1"
     * with "2feed" versus "L12" with "feed".
     */
    public LPLiveEvent(String lsid, int hashCode, String refer) {
        super();
        this.lsid = lsid;
        this.refer = refer;
        this.id = lsid + refer + hashCode;
    }

    /**
     * Sets every field from the given values. The live_status parameter goes to liveStatus.
     */
    public LPLiveEvent(String id, String lsid, String uid, String refer, int live_status, long rseq, int isSend, int position, String ctag, String otherInfo) {
        super();
        this.id = id;
        this.lsid = lsid;
        this.uid = uid;
        this.refer = refer;
        this.liveStatus = live_status;
        this.rseq = rseq;
        this.isSend = isSend;
        this.position = position;
        this.ctag = ctag;
        this.otherInfo = otherInfo;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
