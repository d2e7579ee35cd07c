/*
 * Records one play-list exposure event keyed by cid, source page and a caller-supplied number. It
 * also has constructors for an empty record, an id-only record and a fully restored record.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

/**
 * 播单集列表 Event model.
 */
public class LpwEvent implements Serializable {
    public String id;
    public String refer;
    public String cid;
    public int isSend;
    public long rseq;//标识某一个搜索session
    public int position;
    public String otherinfo;

    public LpwEvent() {
    }

    public LpwEvent(String id) {
        this.id = id;
    }

    /**
     * id is cid + refer + the number. For example, "C5", "home" and 8 give "C5home8". rseq is
     * kept, while position and isSend stay 0.
     */
    public LpwEvent(String cid, int hashCode, String refer, long rseq) {
        super();
        this.cid = cid;
        this.refer = refer;
        this.rseq = rseq;
        this.id = cid + refer + hashCode;
    }

    /**
     * Sets every field. The other parameter goes to otherinfo.
     */
    public LpwEvent(String id, String cid, String refer, int position, int isSend, long rseq, String other) {
        super();
        this.id = id;
        this.cid = cid;
        this.refer = refer;
        this.position = position;
        this.isSend = isSend;
        this.rseq = rseq;
        this.otherinfo = other;
    }

    private static final long serialVersionUID = -1227939717518142102L;
}
